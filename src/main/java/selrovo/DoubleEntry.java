/*
 * A constant-pool entry for a double, read and written as the tag byte followed by the eight raw
 * bytes of the value. It is copied into another pool through addDouble.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class DoubleEntry extends Entry {

    double value;

    DoubleEntry(double value, int index) {
        super(index);
        this.value = value;
    }

    DoubleEntry(DataInputStream in, int index) throws IOException {
        this(Double.longBitsToDouble(in.readLong()), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_DOUBLE;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_DOUBLE);
        out.writeLong(Double.doubleToRawLongBits(value));
    }

    @Override
    void print(PrintWriter out) {
        out.println("Double " + value);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        return dest.addDouble(value);
    }

    @Override
    public boolean equals(Object o) {
        // Compares raw bits, so equal bit patterns intern together while 0.0 and -0.0 stay
        // separate; the index plays no part.
        return o instanceof DoubleEntry
                && Double.doubleToRawLongBits(((DoubleEntry) o).value) == Double.doubleToRawLongBits(value);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(Double.doubleToRawLongBits(value));
    }
}
