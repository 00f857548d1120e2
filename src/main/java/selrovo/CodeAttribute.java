/*
 * Holds a method's Code attribute in parsed form. The constructor decodes max stack, max locals,
 * code, exception table and nested attributes from the raw bytes. Callers then change those fields
 * and lists directly, as InstructionReader and BaseInstruction do. getInfo re-encodes everything,
 * so the sizes and bytes written always reflect the latest edits. The code array and both lists
 * are handed out live, and changes through them are what getInfo writes.
 */
package selrovo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A method's code attribute: max stack, max locals, the bytecode, the
 * exception table and its own attributes.  Its bytes are made from these
 * whenever it is written.
 */
public class CodeAttribute extends Attribute {

    static final String NAME = "Code";

    int maxStack;
    int maxLocals;
    byte[] code;
    /** Exception table entries: start pc, end pc, handler pc, catch type. */
    final ArrayList<int[]> exceptions = new ArrayList<>();
    private final ArrayList attributes = new ArrayList();

    CodeAttribute(ConstantPool cp, int nameIndex, byte[] info) throws IOException {
        super(cp, nameIndex, info);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(info));
        maxStack = in.readUnsignedShort();
        maxLocals = in.readUnsignedShort();
        code = new byte[in.readInt()];
        in.readFully(code);
        // Each entry holds four unsigned shorts, in the order getInfo writes them back.
        for (int n = in.readUnsignedShort(); n > 0; n--)
            exceptions.add(new int[] {in.readUnsignedShort(), in.readUnsignedShort(),
                    in.readUnsignedShort(), in.readUnsignedShort()});
        MethodTable.readAttributes(cp, in, attributes);
    }

    public byte[] getCode() {
        return code;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public void setMaxStack(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxLocals() {
        return maxLocals;
    }

    public void setMaxLocals(int maxLocals) {
        this.maxLocals = maxLocals;
    }

    /**
     * Returns the exception table: start pc, end pc, handler pc and catch
     * type index of each entry.
     */
    public List<int[]> getExceptionTable() {
        return exceptions;
    }

    /**
     * Returns the attributes of the code, such as its StackMapTable.
     */
    public ArrayList getAttributes() {
        // The list is live: removing or adding an entry, such as a rebuilt StackMapTable, changes
        // what is written.
        return attributes;
    }

    public InstructionReader iterator() {
        return new InstructionReader(this);
    }

    @Override
    public byte[] getInfo() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(maxStack);
            out.writeShort(maxLocals);
            out.writeInt(code.length);
            out.write(code);
            out.writeShort(exceptions.size());
            for (int[] e : exceptions)
                for (int v : e)
                    out.writeShort(v);
            MethodTable.writeAttributes(attributes, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The freshly built bytes replace the stored info, so the stored copy matches the current
        // fields.
        info = bytes.toByteArray();
        return info;
    }

    @Override
    public int getSize() {
        // The six bytes are the attribute header, a two-byte name index and a four-byte length.
        // The body is rebuilt on every call.
        return getInfo().length + 6;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        // Rebuilds the stored info before the inherited write, so the attribute goes out with the
        // current code and not the bytes it was read with.
        getInfo();
        super.write(out);
    }
}
