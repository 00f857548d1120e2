/*
 * A distinct subtype for one or more kinds of attribute; the Attribute constructor reads
 * everything from the stream.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An attribute that Attribute.read returns for the name(s) it compares under Tags3And4.
 */
class Tags3And4Attribute extends Attribute {

    Tags3And4Attribute(ConstantPool cp, int n, DataInputStream in) throws IOException {
        super(cp, n, in);
    }
}
