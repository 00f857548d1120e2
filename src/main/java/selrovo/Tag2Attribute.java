/*
 * A distinct subtype for one kind of attribute; the Attribute constructor reads everything from
 * the stream.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An attribute that Attribute.read returns for the name(s) it compares under Tag2.
 */
class Tag2Attribute extends Attribute {

    Tag2Attribute(ConstantPool cp, int n, DataInputStream in) throws IOException {
        super(cp, n, in);
    }
}
