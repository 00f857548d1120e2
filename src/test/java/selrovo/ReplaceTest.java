package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReplaceTest {

    private static final String FIELDS = "selrovo.fixture.Fields";

    private Artifact fields;

    private FieldAccessExpression access(String method, int opcode) throws Exception {
        fields = TestClasses.artifact(FIELDS);
        MethodInfo info = TestClasses.method(fields, method);
        int pos = TestClasses.find(info, opcode, 0);
        return new FieldAccessExpression(pos, info.getCodeAttribute().iterator(), fields, info, opcode);
    }

    private Object run(String method, Class<?>[] types, Object... args) throws Exception {
        Class<?> edited = TestClasses.define(fields);
        Object target = edited.getConstructor().newInstance();
        return edited.getMethod(method, types).invoke(target, args);
    }

    private OwnedMethodRef creation() throws Exception {
        fields = TestClasses.artifact(FIELDS);
        MethodInfo make = TestClasses.method(fields, "make");
        int created = TestClasses.find(make, 187, 0);
        int init = TestClasses.find(make, 183, 0);
        return new OwnedMethodRef(init, make.getCodeAttribute().iterator(), fields, make,
                "java.lang.StringBuilder", created);
    }

    @Test
    void describesFieldAccesses() throws Exception {
        FieldAccessExpression get = access("read", 180);
        assertEquals(FIELDS, get.getFieldName());
        assertEquals("count", get.getFieldDescriptor());
        assertEquals("I", get.getFieldSignature());
        assertFalse(get.isStaticOpcode());
        assertTrue(get.isVirtualInvokeOpcode());
        assertFalse(get.isInterfaceInvokeOpcode());
        assertEquals("count", get.resolveField().getName());
        FieldAccessExpression put = access("writeStatic", 179);
        assertTrue(put.isStaticOpcode());
        assertTrue(put.isInterfaceInvokeOpcode());
        assertEquals("Ljava/lang/String;", put.getFieldSignature());
        assertEquals("Ljava/lang/String;", put.resolveField().getDescriptor());
    }

    @Test
    void replacesFieldAccessesWithStatements() throws Exception {
        access("read", 180).execute("$_ = 42;");
        assertEquals(42, run("read", new Class<?>[0]));
        access("read", 180).execute("$_ = $proceed();");
        assertEquals(5, run("read", new Class<?>[0]));
        access("write", 181).execute("$proceed(7);");
        assertEquals(7, run("write", new Class<?>[] {int.class}, 3));
        access("twice", 180).execute("$_ = java.lang.Math.negateExact($proceed());");
        assertEquals(-10, run("twice", new Class<?>[] {boolean.class}, true));
        access("readStatic", 178).execute("$_ = \"hello\";");
        assertEquals("hello", run("readStatic", new Class<?>[0]));
        access("writeStatic", 179).execute("$proceed(java.lang.String.valueOf($1)); $proceed(\"x\"); $1;");
        assertEquals("x", run("writeStatic", new Class<?>[] {String.class}, "y"));
    }

    @Test
    void replacesAnObjectCreation() throws Exception {
        OwnedMethodRef ref = creation();
        assertEquals("java.lang.StringBuilder", ref.getClassName());
        assertEquals("(Ljava/lang/String;)V", ref.readDescriptor());
        assertEquals("<init>", ref.resolveMethodRef().getMethod().getName());
        ref.rewriteInvocation("$_ = $proceed($$);");
        Object made = run("make", new Class<?>[] {int.class}, 9);
        assertInstanceOf(StringBuilder.class, made);
        assertEquals("a9", made.toString());

        creation().rewriteInvocation("$_ = java.lang.String.valueOf($1);");
        assertEquals("a9", run("make", new Class<?>[] {int.class}, 9));
    }

    @Test
    void compilesAnInstanceOfCheck() throws Exception {
        FieldAccessExpression access = access("readStatic", 178);
        MethodInfo method = TestClasses.method(fields, "readStatic");
        ConstantPool pool = method.getConstantPool();
        CodeEditor editor = new CodeEditor(fields);
        Artifact string = fields.repository().get("java.lang.String");
        editor.beginCall(FIELDS, new Artifact[] {string}, true, 0, method);
        editor.pushReturn(Artifact.BOOLEAN, true);
        editor.add(new InstanceOfCheck(pool.addClass("java.lang.CharSequence")));
        editor.replaceNames("$_ = $proceed($1);");
        byte[] code = editor.build().toByteArray();
        // aload_1 (as aload 1), instanceof, istore 2
        assertEquals(25, code[0] & 0xff);
        assertEquals(193, code[2] & 0xff);
        assertEquals("java.lang.CharSequence", pool.getClassName(ByteUtil.readU2(code, 3)));
        assertEquals(54, code[5] & 0xff);

        CodeEditor twice = new CodeEditor(fields);
        twice.beginCall(FIELDS, new Artifact[] {string}, true, 0, method);
        twice.pushReturn(Artifact.BOOLEAN, true);
        twice.add(new InstanceOfCheck(1));
        assertThrows(NotFoundException.class, () -> twice.replaceNames("$_ = $proceed($1, $1);"));
        assertFalse(access.needsResultValue(Artifact.VOID, "$proceed();"));
    }

    @Test
    void refusesStatementsOutsideTheLanguage() throws Exception {
        for (String statement : new String[] {"$_ = ;", "$_ = \"text\";", "$_ = 1 + 2;", "$_ = $proceed(1);",
                "$_ = no.Such.call();", "$_ = $3;", "$_ = 42"})
            assertThrows(TransformException.class, () -> access("read", 180).execute(statement), statement);
        assertThrows(TransformException.class, () -> access("write", 181).execute("$_ = 1;"));
        assertThrows(TransformException.class, () -> creation().rewriteInvocation("$_ = $proceed();"));
        assertThrows(TransformException.class, () -> creation().rewriteInvocation("$_ = java.lang.Math.abs($$);"));
    }
}
