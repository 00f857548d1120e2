/*
 * Fills the unused pool index after a long or a double. Its tag is 0, write emits no bytes, and
 * copying adds nothing and yields index 0.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * The second slot of a long or a double: it holds nothing and writes nothing.
 */
class PlaceholderEntry extends Entry {

    PlaceholderEntry(int index) {
        super(index);
    }

    @Override
    int getTag() {
        return 0;
    }

    @Override
    void write(DataOutputStream out) {
    }

    @Override
    void print(PrintWriter out) {
        out.println("(second slot)");
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        return 0;
    }
}
