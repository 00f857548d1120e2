/*
 * A name-and-type constant pointing at two Utf8 entries: the member name and its descriptor. It is
 * written as its tag followed by two u2 indices, copied into another pool by value, and compared
 * by the pair of indices.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class NameAndTypeEntry extends Entry {

    int nameIndex;
    int descriptorIndex;

    NameAndTypeEntry(int nameIndex, int descriptorIndex, int index) {
        super(index);
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    NameAndTypeEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_NAME_AND_TYPE;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_NAME_AND_TYPE);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
    }

    @Override
    void print(PrintWriter out) {
        out.println("NameAndType #" + nameIndex + ":#" + descriptorIndex);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        String descriptor = src.getUtf8Value(descriptorIndex);
        // Only the descriptor goes through the class-name map; the member name is copied as it is.
        return dest.addNameAndType(src.getUtf8Value(nameIndex),
                classnames == null ? descriptor : renameIn(descriptor, null, null, classnames, true));
    }

    @Override
    void rename(ConstantPool pool, String oldName, String newName, Map classnames) {
        // A rename touches only the descriptor index, and only when renamed hands back a different
        // one.
        int utf8 = renamed(pool, descriptorIndex, oldName, newName, classnames, true);
        if (utf8 != descriptorIndex)
            change(pool, () -> descriptorIndex = utf8);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NameAndTypeEntry && ((NameAndTypeEntry) o).nameIndex == nameIndex
                && ((NameAndTypeEntry) o).descriptorIndex == descriptorIndex;
    }

    @Override
    public int hashCode() {
        // Both indices are u2, so shifting the name up 16 bits keeps the two apart: name 3 and
        // descriptor 5 give 0x30005.
        return (nameIndex << 16) ^ descriptorIndex;
    }
}
