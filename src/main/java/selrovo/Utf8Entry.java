/*
 * A Utf8 constant that holds its text directly. It reads and writes through modified UTF-8 with a
 * u2 length, and copies and compares by the text itself.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class Utf8Entry extends Entry {

    String value;

    Utf8Entry(String value, int index) {
        super(index);
        this.value = value;
    }

    Utf8Entry(DataInputStream in, int index) throws IOException {
        this(in.readUTF(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_UTF8;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_UTF8);
        // writeUTF throws if the encoded text is longer than 65535 bytes.
        out.writeUTF(value);
    }

    @Override
    void print(PrintWriter out) {
        out.println("Utf8 \"" + value + "\"");
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // The text is added as it is; the class-name map plays no part here.
        return dest.addUtf8(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Utf8Entry && ((Utf8Entry) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
