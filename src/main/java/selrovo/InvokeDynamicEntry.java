/*
 * Constant pool entry holding a bootstrap method index and a name-and-type index, read and written
 * as two unsigned shorts after the tag byte.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class InvokeDynamicEntry extends Entry {

    int bootstrapMethodIndex;
    int nameAndTypeIndex;

    InvokeDynamicEntry(int bootstrapMethodIndex, int nameAndTypeIndex, int index) {
        super(index);
        this.bootstrapMethodIndex = bootstrapMethodIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    InvokeDynamicEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    @Override
    int getTag() {
        return ConstantPool.TAG_INVOKE_DYNAMIC;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.TAG_INVOKE_DYNAMIC);
        out.writeShort(bootstrapMethodIndex);
        out.writeShort(nameAndTypeIndex);
    }

    @Override
    void print(PrintWriter out) {
        out.println("InvokeDynamic #" + bootstrapMethodIndex + ":#" + nameAndTypeIndex);
    }

    @Override
    int copyTo(ConstantPool src, ConstantPool dest, Map classnames) {
        // The name-and-type entry is copied into dest first, and its index there is used; the
        // bootstrap method index is carried over unchanged.
        return dest.addInvokeDynamic(bootstrapMethodIndex,
                src.getEntry(nameAndTypeIndex).copyTo(src, dest, classnames));
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the two indices, not at the entry's own pool index.
        return o instanceof InvokeDynamicEntry && ((InvokeDynamicEntry) o).bootstrapMethodIndex == bootstrapMethodIndex
                && ((InvokeDynamicEntry) o).nameAndTypeIndex == nameAndTypeIndex;
    }

    @Override
    public int hashCode() {
        // The bootstrap index is shifted 16 bits so it lands mostly in the upper half of the hash,
        // with the name-and-type index in the lower half.
        return (bootstrapMethodIndex << 16) ^ nameAndTypeIndex ^ 0x200000;
    }
}
