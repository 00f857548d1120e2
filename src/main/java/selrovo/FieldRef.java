/*
 * Reads one field_info in class-file order: access flags, name index, descriptor index, then the
 * attributes through MethodTable. write emits the same fields in the same order. The name and
 * descriptor are looked up in the pool on each call, so they reflect the pool's current utf8
 * entries.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A field of a class file: access flags, name, descriptor and attributes.
 */
public class FieldRef {

    private final ConstantPool pool;
    private final int accessFlags;
    private final int nameIndex;
    private final int descriptorIndex;
    private final ArrayList attributes = new ArrayList();

    FieldRef(ConstantPool pool, DataInputStream in) throws IOException {
        this.pool = pool;
        accessFlags = in.readUnsignedShort();
        nameIndex = in.readUnsignedShort();
        descriptorIndex = in.readUnsignedShort();
        MethodTable.readAttributes(pool, in, attributes);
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
}
