/*
 * A constant pool entry naming a class by the pool index of its UTF-8 name. It reads and writes
 * itself and copies itself into another pool. It also renames itself in place when its name
 * changes.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class ClassEntry extends Entry {

    int nameIndex;

    ClassEntry(int nameIndex, int index) {
        super(index);
        this.nameIndex = nameIndex;
    }

    ClassEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_CLASS;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_CLASS);
        out.writeShort(nameIndex);
    }

    @Override
    void print(PrintWriter out) {
        out.println("Class #" + nameIndex);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        String name = src.getUtf8Value(nameIndex);
        // With a rename map, the name is mapped before being added to the destination pool.
        // Without one it is added as is. The entry's index in the destination is returned.
        return dest.addClass(classnames == null ? name : renameIn(name, null, null, classnames, false));
    }

    @Override
    String getReferencedName(ConstantPool pool) {
        return pool.getUtf8Value(nameIndex);
    }

    @Override
    void rename(ConstantPool pool, String oldName, String newName, Map classnames) {
        int utf8 = renamed(pool, nameIndex, oldName, newName, classnames, false);
        // The index changes only when the name really changed, so entries whose name is unaffected
        // are left untouched.
        if (utf8 != nameIndex)
            change(pool, () -> nameIndex = utf8);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the name index, so two entries compare meaningfully only
        // within one pool.
        return o instanceof ClassEntry && ((ClassEntry) o).nameIndex == nameIndex;
    }

    @Override
    public int hashCode() {
        return nameIndex;
    }
}
