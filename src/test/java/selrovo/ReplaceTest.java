/*
 * Rewrites single instructions of the Fields fixture with statements in the small $-language: a
 * field read or write, an object creation and an instanceof check. It then loads the edited class
 * and runs the method to see the effect. Each helper reads the fixture afresh into the fields
 * member, so every rewrite starts from the compiled code. run must follow the helper whose edit it
 * should load. Statements outside the language must fail with TransformException.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReplaceTest {

    private static final String FIELDS = "selrovo.fixture.Fields";

    private Artifact fields;

    /**
     * Wraps the first instruction with the opcode (180 getfield, 181 putfield, 178 getstatic, 179
     * putstatic) in the method.
     */
    private FieldAccessExpression access(String method, int opcode) throws Exception {
        fields = TestClasses.artifact(FIELDS);
        MethodInfo info = TestClasses.method(fields, method);
        int pos = TestClasses.find(info, opcode, 0);
        return new FieldAccessExpression(pos, info.getCodeAttribute().iterator(), fields, info, opcode);
    }

    /**
     * Loads the edited fields artifact, makes an instance through its public no-argument
     * constructor and calls the named method on it.
     */
    private Object run(String method, Class<?>[] types, Object... args) throws Exception {
        Class<?> edited = TestClasses.define(fields);
        Object target = edited.getConstructor().newInstance();
        return edited.getMethod(method, types).invoke(target, args);
    }

    private OwnedMethodRef creation() throws Exception {
        fields = TestClasses.artifact(FIELDS);
        MethodInfo make = TestClasses.method(fields, "make");
        // Opcode 187 is new and 183 invokespecial, the constructor call; the reference is built at
        // the call and is also given the position of the new.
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
        // resolveField finds the field itself, both for an instance access and for a static one.
        assertEquals("count", get.resolveField().getName());
        FieldAccessExpression put = access("writeStatic", 179);
        assertTrue(put.isStaticOpcode());
        assertTrue(put.isInterfaceInvokeOpcode());
        assertEquals("Ljava/lang/String;", put.getFieldSignature());
        assertEquals("Ljava/lang/String;", put.resolveField().getDescriptor());
    }

    @Test
    void replacesFieldAccessesWithStatements() throws Exception {
        // Each execute works on a fresh copy: $_ = 42 stands in for the read, so the method
        // returns 42, while $proceed() performs the read and returns the 5 that the unedited read
        // gives.
        access("read", 180).execute("$_ = 42;");
        assertEquals(42, run("read", new Class<?>[0]));
        access("read", 180).execute("$_ = $proceed();");
        assertEquals(5, run("read", new Class<?>[0]));
        // The write always stores 7 and ignores the argument 3.
        access("write", 181).execute("$proceed(7);");
        assertEquals(7, run("write", new Class<?>[] {int.class}, 3));
        access("twice", 180).execute("$_ = java.lang.Math.negateExact($proceed());");
        assertEquals(-10, run("twice", new Class<?>[] {boolean.class}, true));
        access("readStatic", 178).execute("$_ = \"hello\";");
        assertEquals("hello", run("readStatic", new Class<?>[0]));
        // Both $proceed calls write, and the second stores x over the first; the final $1; is an
        // expression statement whose value is dropped, so the method returns x.
        access("writeStatic", 179).execute("$proceed(java.lang.String.valueOf($1)); $proceed(\"x\"); $1;");
        assertEquals("x", run("writeStatic", new Class<?>[] {String.class}, "y"));
    }

    @Test
    void replacesAnObjectCreation() throws Exception {
        OwnedMethodRef ref = creation();
        assertEquals("java.lang.StringBuilder", ref.getClassName());
        assertEquals("(Ljava/lang/String;)V", ref.readDescriptor());
        assertEquals("<init>", ref.resolveMethodRef().getMethod().getName());
        // $proceed($$) runs the new and the constructor with the original arguments, so make(9)
        // still builds a StringBuilder holding a9.
        ref.rewriteInvocation("$_ = $proceed($$);");
        Object made = run("make", new Class<?>[] {int.class}, 9);
        assertInstanceOf(StringBuilder.class, made);
        assertEquals("a9", made.toString());

        // Replacing the creation with String.valueOf($1) returns the constructor's String argument
        // itself, a9, instead of a builder.
        creation().rewriteInvocation("$_ = java.lang.String.valueOf($1);");
        assertEquals("a9", run("make", new Class<?>[] {int.class}, 9));
    }

    private InstanceOfExpression check(String method) throws Exception {
        fields = TestClasses.artifact(FIELDS);
        MethodInfo info = TestClasses.method(fields, method);
        return new InstanceOfExpression(TestClasses.find(info, 193, 0), info.getCodeAttribute().iterator(),
                fields, info);
    }

    @Test
    void replacesAnInstanceOfCheck() throws Exception {
        InstanceOfExpression text = check("isText");
        assertEquals("java.lang.CharSequence", text.getInstructionName());
        assertEquals("java.lang.Object", text.getParameterTypes()[0].getName());
        text.execute("$_ = $proceed($$);");
        assertEquals(true, run("isText", new Class<?>[] {Object.class}, "a"));
        assertEquals(false, run("isText", new Class<?>[] {Object.class}, 1));
        // Trace: for 1 the check gives true (1), and Integer.compare(1, 1) is 0, read as false;
        // for "a" the check gives 0, and compare(1, 0) is 1, read as true.
        check("isNumber").execute("$_ = java.lang.Integer.compare(1, $proceed($$));");
        assertEquals(false, run("isNumber", new Class<?>[] {Object.class}, 1));
        assertEquals(true, run("isNumber", new Class<?>[] {Object.class}, "a"));

        InstanceOfExpression twice = check("isText");
        byte[] before = twice.getMethod().getCodeAttribute().getCode().clone();
        // $proceed takes one value here, so two fail; comparing the code bytes afterwards shows
        // that a failed execute leaves the method unchanged.
        assertThrows(TransformException.class, () -> twice.execute("$_ = $proceed($1, $1);"));
        assertArrayEquals(before, twice.getMethod().getCodeAttribute().getCode());
        // A $proceed() statement under a void result needs no result value.
        assertFalse(access("read", 180).needsResultValue(Artifact.VOID, "$proceed();"));
    }

    @Test
    void refusesStatementsOutsideTheLanguage() throws Exception {
        // Each fails to parse or to type: an empty right side, a string for an int $_, an
        // operator, an argument the read does not take, an unknown class, a parameter past the
        // last one and a missing semicolon.
        for (String statement : new String[] {"$_ = ;", "$_ = \"text\";", "$_ = 1 + 2;", "$_ = $proceed(1);",
                "$_ = no.Such.call();", "$_ = $3;", "$_ = 42"})
            assertThrows(TransformException.class, () -> access("read", 180).execute(statement), statement);
        // A field write has no value for $_ to take.
        assertThrows(TransformException.class, () -> access("write", 181).execute("$_ = 1;"));
        // The constructor needs its String argument.
        assertThrows(TransformException.class, () -> creation().rewriteInvocation("$_ = $proceed();"));
        // Math has no static abs that takes the String argument.
        assertThrows(TransformException.class, () -> creation().rewriteInvocation("$_ = java.lang.Math.abs($$);"));
    }
}
