/*
 * A string constant that points at a Utf8 entry. It writes its tag and a u2 index, and compares by
 * that index.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class StringEntry extends Entry {

    int utf8Index;

    StringEntry(int utf8Index, int index) {
        super(index);
        this.utf8Index = utf8Index;
    }

    StringEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_STRING;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_STRING);
        out.writeShort(utf8Index);
    }

    @Override
    void print(PrintWriter out) {
        out.println("String #" + utf8Index);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // Copies by text, so dest gets or reuses its own Utf8 entry for the value; class names are
        // never mapped here.
        return dest.addString(src.getUtf8Value(utf8Index));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringEntry && ((StringEntry) o).utf8Index == utf8Index;
    }

    @Override
    public int hashCode() {
        // The index alone is the hash, which agrees with equals.
        return utf8Index;
    }
}
