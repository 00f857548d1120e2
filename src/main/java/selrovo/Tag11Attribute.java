/*
 * A distinct subtype for one kind of attribute; the Attribute constructor reads everything from
 * the stream.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An attribute that Attribute.read returns for the name(s) it compares under Tag11.
 */
class Tag11Attribute extends Attribute {

    Tag11Attribute(ConstantPool cp, int n, DataInputStream in) throws IOException {
        super(cp, n, in);
    }
}
