/*
 * Constant pool entry for an interface method reference. Reading and storing the class and
 * name-and-type indices are left to RefEntry; this class supplies only its tag and the pool method
 * that adds it.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class InterfaceMethodRefEntry extends RefEntry {

    InterfaceMethodRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    InterfaceMethodRefEntry(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_INTERFACE_METHODREF;
    }

    @Override
    int addTo(ConstantPool pool, int classIndex, int nameAndTypeIndex) {
        return pool.addInterfaceMethodRef(classIndex, nameAndTypeIndex);
    }
}
