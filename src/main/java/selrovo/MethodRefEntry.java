/*
 * A method reference in the constant pool. RefEntry does the reading, writing and copying, and
 * this class supplies the tag written first and the pool call that adds a copy of the same kind.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class MethodRefEntry extends RefEntry {

    MethodRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    MethodRefEntry(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_METHODREF;
    }

    @Override
    int addTo(ConstantPool pool, int classIndex, int nameAndTypeIndex) {
        return pool.addMethodRef(classIndex, nameAndTypeIndex);
    }
}
