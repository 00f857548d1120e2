/*
 * Checks the generic Attribute helpers on the code attributes of Fields.sample. Writing them all
 * must fill exactly getTotalSize bytes, and reading them back in order must give plain Attribute
 * objects with the same names and contents. Copying into another pool must bind each copy to that
 * pool, and find and remove must agree on the attribute with a given name.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class AttributeTest {

    @Test
    void readsWritesCopiesFindsAndRemoves() throws Exception {
        MethodInfo method = TestClasses.method(TestClasses.artifact("selrovo.fixture.Fields"), "sample");
        ArrayList attributes = method.getCodeAttribute().getAttributes();
        ConstantPool pool = method.getConstantPool();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Attribute.writeAll(attributes, new DataOutputStream(bytes));
        assertEquals(Attribute.getTotalSize(attributes), bytes.size());

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ConstantPool other = new ConstantPool("other.Owner");
        for (Object a : attributes) {
            Attribute attribute = (Attribute) a;
            // Reading uses the source pool because the written name indexes still point into it,
            // and the attributes come back in the order they were written.
            Attribute again = Attribute.read(pool, in);
            // the TagN names are hidden strings: every attribute is a plain one
            assertSame(Attribute.class, again.getClass());
            assertEquals(attribute.getName(), again.getName());
            assertArrayEquals(attribute.getInfo(), again.getInfo());
            Attribute copy = attribute.copy(other, null);
            // Only pool, name and info are checked on the copy; the second argument is passed as
            // null.
            assertSame(other, copy.getPool());
            assertEquals(attribute.getName(), copy.getName());
            assertArrayEquals(attribute.getInfo(), copy.getInfo());
        }

        // Edits a copy of the list so that the method's own attribute list stays intact for the
        // size check below.
        ArrayList list = new ArrayList(attributes);
        Attribute table = Attribute.find(list, "LineNumberTable");
        assertEquals("LineNumberTable", table.getName());
        // remove returns the very attribute it took out, the same object that find returned.
        assertSame(table, Attribute.remove(list, "LineNumberTable"));
        assertNull(Attribute.find(list, "LineNumberTable"));
        assertEquals(attributes.size() - 1, list.size());
    }
}
