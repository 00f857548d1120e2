/*
 * Reads a whole class file in its fixed order: magic number, versions, constant pool, header
 * indices, interfaces, fields, methods and attributes. write emits the same items in the same
 * order. The class, superclass and interface names are kept as pool indices and looked up in the
 * pool only when asked. The field and method lists are handed out live, so changes made through
 * them are what write emits.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed class file: its constant pool, access flags, names of the class,
 * superclass and interfaces, fields, methods and attributes.  It writes back
 * the bytes it was read from, with the changes made to it.
 */
public class MethodTable {

    private final int magic;
    private final int minorVersion;
    private final int majorVersion;
    private final ConstantPool pool;
    private final int accessFlags;
    private final int thisClass;
    private final int superClass;
    private final int[] interfaces;
    private final ArrayList<FieldRef> fields = new ArrayList<>();
    private final ArrayList<MethodInfo> methods = new ArrayList<>();
    /**
     * A raw list of Attribute objects; readAttributes fills it and writeAttributes emits it.
     */
    private final ArrayList attributes = new ArrayList();

    public MethodTable(DataInputStream in) throws IOException {
        magic = in.readInt();
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        pool = new ConstantPool(in);
        accessFlags = in.readUnsignedShort();
        thisClass = in.readUnsignedShort();
        // The pool is given its own class index right after that index is read, before fields,
        // methods and attributes are parsed against the pool.
        pool.setThisClassIndex(thisClass);
        superClass = in.readUnsignedShort();
        interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++)
            interfaces[i] = in.readUnsignedShort();
        for (int n = in.readUnsignedShort(); n > 0; n--)
            fields.add(new FieldRef(pool, in));
        for (int n = in.readUnsignedShort(); n > 0; n--)
            methods.add(new MethodInfo(pool, in));
        readAttributes(pool, in, attributes);
    }

    /**
     * Reads a u2 count, then that many attributes, appending them to whatever the list already
     * holds.
     */
    static void readAttributes(ConstantPool pool, DataInputStream in, ArrayList attributes) throws IOException {
        for (int n = in.readUnsignedShort(); n > 0; n--)
            attributes.add(Attribute.read(pool, in));
    }

    static void writeAttributes(ArrayList attributes, DataOutputStream out) throws IOException {
        // The u2 count comes from the list size, so it must agree with the number of entries
        // Attribute.writeAll emits after it.
        out.writeShort(attributes.size());
        Attribute.writeAll(attributes, out);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(magic);
        out.writeShort(minorVersion);
        out.writeShort(majorVersion);
        pool.writeTo(out);
        out.writeShort(accessFlags);
        out.writeShort(thisClass);
        out.writeShort(superClass);
        out.writeShort(interfaces.length);
        for (int i : interfaces)
            out.writeShort(i);
        out.writeShort(fields.size());
        for (FieldRef f : fields)
            f.write(out);
        out.writeShort(methods.size());
        for (MethodInfo m : methods)
            m.write(out);
        writeAttributes(attributes, out);
        // Flushes, so the caller's stream holds every byte once write returns.
        out.flush();
    }

    public ConstantPool getConstantPool() {
        return pool;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    /**
     * Returns the dotted name of the superclass, or null for java.lang.Object.
     */
    public String getSuperclassName() {
        // A superclass index of 0 is the only case that skips the pool lookup.
        return superClass == 0 ? null : pool.getClassName(superClass);
    }

    public String[] getInterfaceNames() {
        String[] names = new String[interfaces.length];
        for (int i = 0; i < names.length; i++)
            names[i] = pool.getClassName(interfaces[i]);
        return names;
    }

    public List<FieldRef> getFields() {
        return fields;
    }

    /**
     * Returns the methods as MethodInfo objects.
     */
    public List getMethods() {
        return methods;
    }
}
