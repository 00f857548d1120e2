/*
 * A distinct subtype for one or more kinds of attribute; the Attribute constructor reads
 * everything from the stream.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An attribute that Attribute.read returns for the name(s) it compares under Tags15And7.
 */
class Tags15And7Attribute extends Attribute {

    Tags15And7Attribute(ConstantPool cp, int n, DataInputStream in) throws IOException {
        super(cp, n, in);
    }
}
