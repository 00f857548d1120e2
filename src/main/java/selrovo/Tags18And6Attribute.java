/*
 * A distinct subtype for one or more kinds of attribute; the Attribute constructor reads
 * everything from the stream.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An attribute that Attribute.read returns for the name(s) it compares under Tags18And6.
 */
class Tags18And6Attribute extends Attribute {

    Tags18And6Attribute(ConstantPool cp, int n, DataInputStream in) throws IOException {
        super(cp, n, in);
    }
}
