/*
 * Constant pool entry for an eight-byte long, read with readLong and written as the tag byte
 * followed by the value.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class LongEntry extends Entry {

    long value;

    LongEntry(long value, int index) {
        super(index);
        this.value = value;
    }

    LongEntry(DataInputStream in, int index) throws IOException {
        this(in.readLong(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_LONG;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_LONG);
        out.writeLong(value);
    }

    @Override
    void print(PrintWriter out) {
        out.println("Long " + value);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // Copying adds the same value to dest without looking at src.
        return dest.addLong(value);
    }

    @Override
    public boolean equals(Object o) {
        // Equal values make equal entries regardless of pool index; the hash is Long.hashCode of
        // the value.
        return o instanceof LongEntry && ((LongEntry) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }
}
