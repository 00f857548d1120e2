/*
 * Constant pool entry for a method handle: a reference kind byte and the pool index of the
 * referenced entry, written in that order after the tag.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class MethodHandleEntry extends Entry {

    int kind;
    int referenceIndex;

    MethodHandleEntry(int kind, int referenceIndex, int index) {
        super(index);
        this.kind = kind;
        this.referenceIndex = referenceIndex;
    }

    MethodHandleEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedByte(), in.readUnsignedShort(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_METHOD_HANDLE;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_METHOD_HANDLE);
        out.writeByte(kind);
        out.writeShort(referenceIndex);
    }

    @Override
    void print(PrintWriter out) {
        out.println("MethodHandle " + kind + " #" + referenceIndex);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // The referenced entry is copied into dest first, and the handle there points at its new
        // index; the kind is kept as is.
        return dest.addMethodHandle(kind, src.getEntry(referenceIndex).copyTo(src, dest, classnames));
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only kind and reference index; the hash puts kind above bit 16 and the
        // reference index below.
        return o instanceof MethodHandleEntry && ((MethodHandleEntry) o).kind == kind
                && ((MethodHandleEntry) o).referenceIndex == referenceIndex;
    }

    @Override
    public int hashCode() {
        return (kind << 16) ^ referenceIndex;
    }
}
