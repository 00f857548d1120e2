/*
 * Constant pool entry for a four-byte int: read with readInt, written as the tag byte followed by
 * the value, and printed as one line.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class IntegerEntry extends Entry {

    int value;

    IntegerEntry(int value, int index) {
        super(index);
        this.value = value;
    }

    IntegerEntry(DataInputStream in, int index) throws IOException {
        this(in.readInt(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_INTEGER;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_INTEGER);
        out.writeInt(value);
    }

    @Override
    void print(PrintWriter out) {
        out.println("Integer " + value);
    }

    /**
     * Copying adds the same value to dest; nothing in src is referenced.
     */
    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        return dest.addInteger(value);
    }

    /**
     * Entries with the same value are equal whatever their pool index, and the value itself serves
     * as the hash.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IntegerEntry && ((IntegerEntry) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
