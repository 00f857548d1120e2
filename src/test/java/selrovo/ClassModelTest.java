/*
 * Checks the class model that ClassRepository builds from the class path. Lookups are cached by
 * name, primitives map to shared constants, and array types are built from their components.
 * Artifacts expose supertypes, modifiers, subtyping, fields and methods, and an unchanged class
 * writes back byte for byte. Edits made to a method's live code array appear in the class that is
 * defined afterwards. Descriptors converts between artifacts and descriptor or internal-name
 * strings in both directions.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ClassModelTest {

    /**
     * One repository per test instance; because it caches, repeated lookups of a name give the
     * same Artifact.
     */
    private final ClassRepository repository = new ClassRepository(getClass().getClassLoader());

    @Test
    void looksClassesUpByName() throws Exception {
        Artifact string = repository.get("java.lang.String");
        assertSame(string, repository.get("java.lang.String"));
        assertEquals("selrovo.fixture.Fields", repository.get("selrovo.fixture.Fields").getName());
        // A primitive name maps to the shared Artifact constant, not to a new object.
        assertSame(Artifact.INT, repository.get("int"));
        // An array artifact is built from its component: String[][] has as its component the same
        // cached artifact that String[] returns.
        Artifact strings = repository.get("java.lang.String[][]");
        assertTrue(strings.isArray());
        assertSame(repository.get("java.lang.String[]"), strings.getComponentType());
        assertEquals("java.lang", repository.getImportedPackages().next());
        // An unknown name, whether plain or as an array, fails with CompileException rather than
        // returning null.
        assertThrows(CompileException.class, () -> repository.get("no.such.Type"));
        assertThrows(CompileException.class, () -> repository.get("no.such.Type[]"));
    }

    @Test
    void describesClassesAndTheirMembers() throws Exception {
        Artifact list = repository.get("java.util.ArrayList");
        assertEquals("java.util.AbstractList", list.getSuperclass().getName());
        assertEquals("java.util.List", list.getInterfaces()[0].getName());
        // ArrayList is public, so the 0x1 bit of its modifiers is set.
        assertTrue((list.getModifiers() & 1) != 0);
        assertTrue(list.subtypeOf(repository.get("java.util.Collection")));
        assertFalse(list.subtypeOf(repository.get("java.util.Map")));
        // Array subtyping follows the Java rules: reference arrays are covariant and every array
        // is Cloneable, but int[] is not an Object[] and a primitive has no Object supertype.
        assertTrue(repository.get("java.lang.String[]").subtypeOf(repository.get("java.lang.Object[]")));
        assertTrue(repository.get("int[]").subtypeOf(repository.get("java.lang.Cloneable")));
        assertFalse(repository.get("int[]").subtypeOf(repository.get("java.lang.Object[]")));
        assertFalse(Artifact.INT.subtypeOf(repository.get("java.lang.Object")));
        assertNull(repository.get("java.lang.Object").getSuperclass());

        assertEquals("modCount", list.getField("modCount").getName());
        // findFieldRef matches on name and descriptor together, so asking for modCount with the
        // long descriptor J throws.
        assertEquals("I", list.findFieldRef("modCount", "I").getDescriptor());
        assertThrows(CompileException.class, () -> list.findFieldRef("modCount", "J"));
        assertThrows(CompileException.class, () -> list.getField("noSuchField"));

        Artifact builder = repository.get("java.lang.StringBuilder");
        // Given only a descriptor, findMethod finds the constructor, and the declaring class it
        // reports is the builder itself.
        ResolvedMethod ctor = builder.findMethod("(Ljava/lang/String;)V");
        assertSame(builder, ctor.getDeclaringClass());
        assertEquals("<init>", ctor.getMethod().getName());
        assertThrows(CompileException.class, () -> builder.findMethod("(J)V"));

        List<String> names = new ArrayList<>();
        for (Object m : repository.get("selrovo.fixture.Fields").getMethodTable().getMethods())
            names.add(((MethodInfo) m).getName());
        assertTrue(names.containsAll(List.of("<init>", "read", "write", "sample")));
    }

    @Test
    void writesTheClassBackAndKeepsCodeChanges() throws Exception {
        Artifact fields = repository.get("selrovo.fixture.Fields");
        // A class that has not been changed must write back exactly as its bytes were read from
        // the class path.
        assertArrayEquals(TestClasses.original("selrovo.fixture.Fields"), TestClasses.bytes(fields));

        MethodInfo sample = TestClasses.method(fields, "sample");
        assertEquals("([Ljava/lang/String;[Ljava/lang/Object;[I[J)I", sample.getDescriptor());
        // 9 is the public and static flags, 0x1 and 0x8, taken together.
        assertEquals(9, sample.getAccessFlags());
        assertSame(fields.getConstantPool(), sample.getConstantPool());
        CodeAttribute code = sample.getCodeAttribute();
        assertTrue(code.getMaxStack() >= 4);
        assertEquals(8, code.getMaxLocals());
        int[] handler = code.getExceptionTable().get(0);
        assertEquals("java.lang.RuntimeException", fields.getConstantPool().getClassName(handler[3]));
        // A row holds start, end, handler offset and catch class index. The covered range must be
        // non-empty, and the handler must begin at or after its end.
        assertTrue(handler[0] < handler[1] && handler[1] <= handler[2]);
        assertTrue(Attribute.find(code.getAttributes(), "StackMapTable") != null);

        // getCode returns the live array, so writing into it changes what define produces below.
        byte[] read = TestClasses.method(fields, "read").getCodeAttribute().getCode();
        assertArrayEquals(new byte[] {42, (byte) 180}, new byte[] {read[0], read[1]});
        // aload_0, getfield becomes bipush 9, nop, nop
        read[0] = 16;
        read[1] = 9;
        // aload_0 takes one byte and getfield three. bipush 9 takes two, and two nops pad the
        // replacement to the same four bytes, so no later offset moves.
        read[2] = 0;
        read[3] = 0;
        Class<?> edited = TestClasses.define(fields);
        // The edited read now returns the constant 9 instead of loading the field.
        assertEquals(9, edited.getMethod("read").invoke(edited.getConstructor().newInstance()));
    }

    @Test
    void resolvesDescriptorsOfClasses() throws Exception {
        Artifact string = repository.get("java.lang.String");
        Artifact strings = repository.get("java.lang.String[]");
        assertEquals("Ljava/lang/String;", Descriptors.descriptorOf(string));
        assertEquals("[Ljava/lang/String;", Descriptors.descriptorOf(strings));
        assertEquals("[I", Descriptors.descriptorOf(repository.get("int[]")));
        // internalNameOf gives the slashed name for a class but the full descriptor for an array,
        // as class entries for arrays need.
        assertEquals("java/lang/String", Descriptors.internalNameOf(string));
        assertEquals("[Ljava/lang/String;", Descriptors.internalNameOf(strings));
        Artifact[] params = {string, Artifact.LONG};
        assertEquals("(Ljava/lang/String;J)I", Descriptors.methodDescriptor(Artifact.INT, params));
        // Without a return type, methodDescriptor uses V; parameterDescriptor stops at the closing
        // parenthesis.
        assertEquals("(Ljava/lang/String;J)V", Descriptors.methodDescriptor(params));
        assertEquals("(Ljava/lang/String;J)", Descriptors.parameterDescriptor(params));
        // appendParameter puts the new type just before the closing parenthesis, after the
        // existing I.
        assertEquals("(I[Ljava/lang/String;)V", Descriptors.appendParameter(strings, "(I)V"));
        // the "(" that prependParameter starts with is a hidden string
        assertEquals("Ljava/lang/String;I)V", Descriptors.prependParameter(string, "(I)V"));

        Artifact[] parsed = Descriptors.parseParameterTypes("(ILjava/util/List;[Ljava/lang/String;)V", repository);
        assertSame(Artifact.INT, parsed[0]);
        assertEquals("java.util.List", parsed[1].getName());
        // the "[]" of an array name is a hidden string: the element type comes out
        assertSame(string, parsed[2]);
        // A return type resolves through the same repository, and V gives the shared VOID
        // constant.
        assertSame(Artifact.VOID, Descriptors.parseReturnType("(I)V", repository));
        assertSame(string, Descriptors.resolveType("Ljava/lang/String;", repository));
        assertSame(Artifact.DOUBLE, Descriptors.resolveType("D", repository));
        // An unknown class inside a descriptor fails with CompileException.
        assertThrows(CompileException.class, () -> Descriptors.resolveType("Lno/Such;", repository));
    }
}
