/*
 * The shared base for field, method and interface method constants. It reads and writes the class
 * and name-and-type indices, and copies itself by first copying both entries it points at.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * A field, method or interface method reference: a class and a name-and-type.
 */
abstract class RefEntry extends Entry {

    int classIndex;
    int nameAndTypeIndex;

    RefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(index);
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    RefEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    /**
     * Adds a reference of the same kind to the pool.
     */
    abstract int addTo(ConstantPool pool, int classIndex, int nameAndTypeIndex);

    @Override
    void write(DataOutputStream out) throws IOException {
        // The tag comes from the subclass, so this one write serves every kind of reference.
        out.writeByte(getTag());
        out.writeShort(classIndex);
        out.writeShort(nameAndTypeIndex);
    }

    @Override
    void print(PrintWriter out) {
        out.println(getClass().getSimpleName() + " #" + classIndex + ".#" + nameAndTypeIndex);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // Both parts are copied before addTo, so their indices in dest exist when the new
        // reference is added.
        int c = src.getEntry(classIndex).copyTo(src, dest, classnames);
        int nt = src.getEntry(nameAndTypeIndex).copyTo(src, dest, classnames);
        return addTo(dest, c, nt);
    }

    @Override
    public boolean equals(Object o) {
        // Comparing the exact class keeps a method reference from equalling a field reference with
        // the same indices.
        return o != null && o.getClass() == getClass() && ((RefEntry) o).classIndex == classIndex
                && ((RefEntry) o).nameAndTypeIndex == nameAndTypeIndex;
    }

    @Override
    public int hashCode() {
        // Mixing in the tag gives different kinds of reference with equal indices different
        // hashes.
        return (classIndex << 16) ^ nameAndTypeIndex ^ getTag();
    }
}
