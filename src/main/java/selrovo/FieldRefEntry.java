/*
 * A field reference entry whose class and name-and-type indices are kept by RefEntry. addTo calls
 * addFieldRef on the destination pool, so a copy is again a field reference.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class FieldRefEntry extends RefEntry {

    FieldRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    FieldRefEntry(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_FIELDREF;
    }

    @Override
    int addTo(ConstantPool pool, int classIndex, int nameAndTypeIndex) {
        return pool.addFieldRef(classIndex, nameAndTypeIndex);
    }
}
