/*
 * A constant-pool entry for a float: the tag byte followed by the four raw bytes of the value,
 * copied into another pool through addFloat.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class FloatEntry extends Entry {

    float value;

    FloatEntry(float value, int index) {
        super(index);
        this.value = value;
    }

    FloatEntry(DataInputStream in, int index) throws IOException {
        this(Float.intBitsToFloat(in.readInt()), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_FLOAT;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_FLOAT);
        out.writeInt(Float.floatToRawIntBits(value));
    }

    @Override
    void print(PrintWriter out) {
        out.println("Float " + value);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        return dest.addFloat(value);
    }

    @Override
    public boolean equals(Object o) {
        // Raw bits decide equality, so NaNs with equal bits become one entry and 0.0f differs from
        // -0.0f; hashCode uses the same bits, so the two agree.
        return o instanceof FloatEntry
                && Float.floatToRawIntBits(((FloatEntry) o).value) == Float.floatToRawIntBits(value);
    }

    @Override
    public int hashCode() {
        return Float.floatToRawIntBits(value);
    }
}
