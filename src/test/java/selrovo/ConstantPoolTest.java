/*
 * Exercises ConstantPool. Every kind of entry is added and deduplicated, then read back by index
 * and dumped. Pools are round-tripped through writeTo and the reading constructor, both one built
 * by hand and one taken from a real class file. The tests also rename and remap class names, copy
 * an entry into another pool, and reject an unknown tag. samplePool builds one entry of each kind
 * for the round-trip and remapping tests.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ConstantPoolTest {

    private static ConstantPool samplePool() {
        ConstantPool pool = new ConstantPool("foo.Bar");
        int owner = pool.addClass("java.util.List");
        pool.addFieldRef(owner, "size", "I");
        pool.addMethodRef(owner, "get", "(I)Ljava/lang/Object;");
        int handle = pool.addMethodHandle(ConstantPool.REF_INVOKE_INTERFACE,
                pool.addInterfaceMethodRef(owner, "of", "()Ljava/util/List;"));
        pool.addString("text");
        pool.addInteger(-7);
        pool.addFloat(2.5f);
        pool.addLong(1L << 40);
        pool.addDouble(0.25);
        pool.addMethodType(pool.addUtf8("(Lfoo/Bar;)V"));
        pool.addInvokeDynamic(3, pool.addNameAndType("run", "()Ljava/lang/Runnable;"));
        assertEquals(ConstantPool.REF_INVOKE_INTERFACE, pool.getMethodHandleKind(handle));
        return pool;
    }

    private static byte[] write(ConstantPool pool) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pool.writeTo(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static ConstantPool read(byte[] bytes) throws IOException {
        // The stream must begin at the entry count; the constructor reads the count and then the
        // entries.
        return new ConstantPool(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    void addsEachKindOnceAndGivesItBack() {
        ConstantPool pool = new ConstantPool("foo.Bar");
        int owner = pool.addClass("java.util.List");
        // The dotted and slashed forms of a class name are one entry, so the second add returns
        // the first index.
        assertEquals(owner, pool.addClass("java/util/List"));
        int field = pool.addFieldRef(owner, "size", "I");
        int method = pool.addMethodRef(owner, "get", "(I)Ljava/lang/Object;");
        int iface = pool.addInterfaceMethodRef(owner, "of", "()Ljava/util/List;");
        assertEquals(method, pool.addMethodRef(owner, "get", "(I)Ljava/lang/Object;"));
        int text = pool.addString("text");
        int integer = pool.addInteger(-7);
        int real = pool.addFloat(2.5f);
        int big = pool.addLong(1L << 40);
        int afterLong = pool.addDouble(0.25);
        // A long occupies two slots, so the next entry lands two indexes on: with the long at n,
        // the double is at n + 2.
        assertEquals(big + 2, afterLong);
        assertEquals(big, pool.addLong(1L << 40));
        int handle = pool.addMethodHandle(ConstantPool.REF_GET_FIELD, field);
        int type = pool.addMethodType(pool.addUtf8("(Lfoo/Bar;)V"));
        int nameAndType = pool.addNameAndType("run", "()Ljava/lang/Runnable;");
        int indy = pool.addInvokeDynamic(3, nameAndType);

        assertEquals("foo.Bar", pool.getThisClassName());
        assertEquals("java.util.List", pool.getFieldClassName(field));
        assertEquals("size", pool.getFieldName(field));
        assertEquals("I", pool.getFieldDescriptor(field));
        assertEquals("get", pool.getRefName(method));
        assertEquals("(I)Ljava/lang/Object;", pool.getMemberDescriptor(method));
        assertEquals("java.util.List", pool.getRefClassName(iface));
        assertEquals(ConstantPool.TAG_INTERFACE_METHODREF, pool.getTag(iface));
        assertEquals("text", pool.getStringValue(text));
        assertEquals(-7, pool.getConstantValue(integer));
        assertEquals(2.5f, pool.getFloatValue(real));
        assertEquals(1L << 40, pool.getLongValue(big));
        assertEquals(0.25, pool.getDoubleValue(afterLong));
        assertEquals(field, pool.getMethodHandleReference(handle));
        assertEquals("(Lfoo/Bar;)V", pool.getUtf8Value(pool.getMethodTypeDescriptor(type)));
        assertEquals(3, pool.getBootstrapMethodIndex(indy));
        assertEquals(nameAndType, pool.getInvokeDynamicNameAndType(indy));
        assertEquals("()Ljava/lang/Runnable;", pool.getInvokeDynamicDescriptor(indy));

        StringWriter dump = new StringWriter();
        pool.dump(new PrintWriter(dump));
        // dump writes one line per slot from 1 upward, including the unused second slots of the
        // long and double, giving getEntryCount() - 1 lines.
        assertEquals(pool.getEntryCount() - 1, dump.toString().split("\n").length);
    }

    @Test
    void readsBackWhatItWrites() throws Exception {
        ConstantPool pool = samplePool();
        byte[] bytes = write(pool);
        ConstantPool copy = read(bytes);
        assertEquals(pool.getEntryCount(), copy.getEntryCount());
        for (int i = 1; i < pool.getEntryCount(); i++) {
            assertEquals(pool.getTag(i), copy.getTag(i), "entry " + i);
            // The second slot after a long or double has tag 0 and no entry, so only its tag is
            // compared.
            if (pool.getTag(i) != 0)
                assertEquals(pool.getEntry(i), copy.getEntry(i), "entry " + i);
        }
        assertArrayEquals(bytes, write(copy));

        byte[] classFile = TestClasses.original("selrovo.fixture.Fields");
        // A class file's pool starts after the 4-byte magic and two 2-byte version numbers, hence
        // offset 8. The copy runs to the end of the file, and reading stops after the pool.
        ConstantPool javacPool = read(Arrays.copyOfRange(classFile, 8, classFile.length));
        byte[] written = write(javacPool);
        // The written pool must match the file's bytes for its whole length, so entry order and
        // encodings survive reading and writing a real pool.
        assertArrayEquals(Arrays.copyOfRange(classFile, 8, 8 + written.length), written);
    }

    @Test
    void renamesRemapsAndCopies() {
        ConstantPool pool = samplePool();
        assertTrue(pool.getStrings().containsAll(java.util.List.of("foo/Bar", "java/util/List")));
        int method = pool.addMethodRef(pool.addClass("java.util.List"), "get", "(I)Ljava/lang/Object;");
        // findOwnerName gives the class of a ref whose name and descriptor both match, or null
        // when the descriptor differs; findDescriptor returns 0 when nothing matches.
        assertEquals("java.util.List", pool.findOwnerName("get", "(I)Ljava/lang/Object;", method));
        assertNull(pool.findOwnerName("get", "()V", method));
        assertEquals("(I)Ljava/lang/Object;",
                pool.getUtf8Value(pool.findDescriptor("java.util.List", "get", method)));
        assertEquals(0, pool.findDescriptor("java.util.Map", "get", method));

        ConstantPool other = new ConstantPool("other.Owner");
        // remapEntry copies the ref into the other pool, renames its class through the map, and
        // returns the new index in that pool.
        int copied = pool.remapEntry(method, other, Map.of("java/util/List", "java/util/Deque"));
        assertEquals("java.util.Deque", other.getRefClassName(copied));
        assertEquals("get", other.getRefName(copied));

        int type = pool.addMethodType(pool.addUtf8("(Lfoo/Bar;)V"));
        // replaceNames also rewrites the name inside descriptors, so both this class and the
        // method type change.
        pool.replaceNames("foo/Bar", "baz/Qux");
        assertEquals("baz.Qux", pool.getThisClassName());
        assertEquals("(Lbaz/Qux;)V", pool.getUtf8Value(pool.getMethodTypeDescriptor(type)));
        // The renamed this-class entry is found again under its new name, so adding it makes no
        // duplicate.
        assertEquals(pool.getThisClassIndex(), pool.addClass("baz.Qux"));

        // remapAll renames classes both as owners and inside member descriptors, so get's Object
        // return type becomes Number.
        pool.remapAll(Map.of("java/lang/Object", "java/lang/Number", "java/util/List", "java/util/Set"));
        assertEquals("java.util.Set", pool.getRefClassName(method));
        assertEquals("(I)Ljava/lang/Number;", pool.getMemberDescriptor(method));
    }

    @Test
    void failsOnAnUnknownTag() {
        // A count of 2 means a single entry at slot 1. Its tag 99 is not a known kind, so reading
        // fails with IOException.
        byte[] bytes = {0, 2, 99, 0, 0};
        assertThrows(IOException.class, () -> read(bytes));
    }
}
