/*
 * A method type constant that holds the pool index of its descriptor. It writes itself, copies
 * itself into another pool with class names mapped, and switches to a new descriptor index when a
 * rename yields a different Utf8 entry.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class MethodTypeEntry extends Entry {

    int descriptorIndex;

    MethodTypeEntry(int descriptorIndex, int index) {
        super(index);
        this.descriptorIndex = descriptorIndex;
    }

    MethodTypeEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_METHOD_TYPE;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_METHOD_TYPE);
        out.writeShort(descriptorIndex);
    }

    @Override
    void print(PrintWriter out) {
        out.println("MethodType #" + descriptorIndex);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // The descriptor is carried over as text, so the copy gets its own Utf8 entry in dest
        // instead of the source index; with no map, the text goes over unchanged.
        String descriptor = src.getUtf8Value(descriptorIndex);
        return dest.addMethodType(dest.addUtf8(
                classnames == null ? descriptor : renameIn(descriptor, null, null, classnames, true)));
    }

    @Override
    void rename(ConstantPool pool, String oldName, String newName, Map classnames) {
        int utf8 = renamed(pool, descriptorIndex, oldName, newName, classnames, true);
        // Only a different index triggers the change, so a descriptor the rename does not affect
        // leaves the entry alone.
        if (utf8 != descriptorIndex)
            change(pool, () -> descriptorIndex = utf8);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MethodTypeEntry && ((MethodTypeEntry) o).descriptorIndex == descriptorIndex;
    }

    @Override
    public int hashCode() {
        return descriptorIndex ^ 0x100000;
    }
}
