/*
 * Reads one method record from a class file and writes it back in the same layout: three unsigned
 * shorts for flags, name and descriptor, then the attribute list. Name and descriptor are looked
 * up in the constant pool on every call. The raw Code attribute is swapped for a parsed
 * CodeAttribute right after reading.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A method of a class file: access flags, name, descriptor and attributes,
 * its code attribute among them.
 */
public class MethodInfo {

    private final ConstantPool pool;
    private final int accessFlags;
    private final int nameIndex;
    private final int descriptorIndex;
    private final ArrayList attributes = new ArrayList();

    MethodInfo(ConstantPool pool, DataInputStream in) throws IOException {
        this.pool = pool;
        accessFlags = in.readUnsignedShort();
        nameIndex = in.readUnsignedShort();
        descriptorIndex = in.readUnsignedShort();
        MethodTable.readAttributes(pool, in, attributes);
        Attribute code = Attribute.find(attributes, CodeAttribute.NAME);
        // The parsed attribute takes the raw one's place in the list, so write emits the
        // attributes in their original order. A method without a Code attribute keeps its list as
        // read.
        if (code != null)
            attributes.set(attributes.indexOf(code), new CodeAttribute(pool, code.nameIndex, code.getInfo()));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeShort(accessFlags);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
        MethodTable.writeAttributes(attributes, out);
    }

    public String getName() {
        return pool.getUtf8Value(nameIndex);
    }

    public String getDescriptor() {
        return pool.getUtf8Value(descriptorIndex);
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public boolean isStatic() {
        // Tests the bit of value 8 in the access flags.
        return (accessFlags & 8) != 0;
    }

    public ConstantPool getConstantPool() {
        return pool;
    }

    /**
     * Returns the code attribute, or null for an abstract or native method.
     */
    public CodeAttribute getCodeAttribute() {
        return (CodeAttribute) Attribute.find(attributes, CodeAttribute.NAME);
    }
}
