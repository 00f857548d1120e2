/*
 * Models every type the library reasons about: the shared primitive constants, arrays built around
 * a component Artifact, and classes backed by a MethodTable. The MethodTable is read lazily from
 * the ClassRepository and then kept. Type questions all start from that parsed file: supertypes,
 * assignability, the common superclass used when frames merge, and field and constructor lookup.
 * Arrays get a fixed shape instead: Object as superclass, Cloneable and Serializable as
 * interfaces, and covariance by component. Every supertype is fetched through the repository, so
 * it shares one Artifact per name with the rest of the program.
 */
package selrovo;

import java.util.List;

/**
 * A class, primitive type or array type.  A class reads its class file
 * from its repository when it is first needed.
 */
public class Artifact {

    /**
     * These constants are returned by ClassRepository.get before its cache is consulted for any
     * name, so each primitive name always maps to one object.
     */
    public static final Artifact BOOLEAN = new ReferenceType("boolean", 'Z');
    public static final Artifact BYTE = new ReferenceType("byte", 'B');
    public static final Artifact CHAR = new ReferenceType("char", 'C');
    public static final Artifact SHORT = new ReferenceType("short", 'S');
    public static final Artifact INT = new ReferenceType("int", 'I');
    public static final Artifact LONG = new ReferenceType("long", 'J');
    public static final Artifact FLOAT = new ReferenceType("float", 'F');
    public static final Artifact DOUBLE = new ReferenceType("double", 'D');
    public static final Artifact VOID = new ReferenceType("void", 'V');

    private static final String OBJECT = "java.lang.Object";

    private final ClassRepository repository;
    private final String name;
    private final Artifact component;
    /**
     * Stays null until getMethodTable first reads the class file. After that the same table is
     * returned every time, so edits made to it are the ones written out.
     */
    private MethodTable table;

    /**
     * @param component  the element type of an array, or null.
     */
    Artifact(ClassRepository repository, String name, Artifact component) {
        this.repository = repository;
        this.name = name;
        this.component = component;
    }

    public String getName() {
        return name;
    }

    /**
     * The key under which analysis maps this type.
     */
    public String getKey() {
        return name;
    }

    public boolean isArray() {
        return component != null;
    }

    /**
     * Returns the element type of an array, or null.
     */
    public Artifact getComponentType() throws CompileException {
        return component;
    }

    /**
     * Tells whether this is a primitive type with a one-letter descriptor.
     */
    public boolean hasDescriptor() {
        return false;
    }

    public ClassRepository repository() {
        return repository;
    }

    /**
     * Reads the class file now, so that changes made to it are kept.
     */
    public void prepare() {
        getMethodTable();
    }

    /**
     * Returns the parsed class file, or null for primitives and arrays.
     */
    public synchronized MethodTable getMethodTable() {
        // A type with no repository, or an array, never gets a table, so callers must handle null.
        if (table == null && repository != null && component == null)
            table = repository.read(name);
        return table;
    }

    public ConstantPool getConstantPool() {
        MethodTable t = getMethodTable();
        return t == null ? null : t.getConstantPool();
    }

    /**
     * Returns the access flags; arrays and primitives are public, final and abstract.
     */
    public int getModifiers() {
        MethodTable t = getMethodTable();
        return t == null ? 0x411 : t.getAccessFlags();
    }

    /**
     * Returns the superclass: Object for arrays and interfaces, null for
     * Object and the primitives.
     */
    public Artifact getSuperclass() throws CompileException {
        // Arrays have no class file, so their supertypes come from fixed names instead.
        if (isArray())
            return repository.get(OBJECT);
        MethodTable t = getMethodTable();
        String superName = t == null ? null : t.getSuperclassName();
        return superName == null ? null : repository.get(superName);
    }

    public Artifact[] getInterfaces() throws CompileException {
        if (isArray())
            return new Artifact[] {repository.get("java.lang.Cloneable"), repository.get("java.io.Serializable")};
        MethodTable t = getMethodTable();
        String[] names = t == null ? new String[0] : t.getInterfaceNames();
        Artifact[] interfaces = new Artifact[names.length];
        for (int i = 0; i < names.length; i++)
            interfaces[i] = repository.get(names[i]);
        return interfaces;
    }

    /**
     * Tells whether a value of this type can be used as one of the other type.
     */
    public boolean subtypeOf(Artifact other) throws CompileException {
        // Name equality lets two distinct objects of the same name match, such as an Artifact and
        // a constant.
        if (other == this || other.name.equals(name))
            return true;
        // A type that reports a one-letter descriptor is assignable only to a type of the same
        // name, which the line above already handled.
        if (hasDescriptor() || other.hasDescriptor())
            return false;
        if (other.name.equals(OBJECT))
            return true;
        // Array assignability follows the components: String[] to Object[] recurses to String and
        // Object, which the Object rule then accepts.
        if (isArray() && other.isArray())
            return component.subtypeOf(other.component);
        // The superclass chain comes before the interfaces, each checked recursively, so the walk
        // reaches every supertype.
        Artifact superclass = getSuperclass();
        if (superclass != null && superclass.subtypeOf(other))
            return true;
        for (Artifact i : getInterfaces())
            if (i.subtypeOf(other))
                return true;
        return false;
    }

    /**
     * Returns the nearest class that both types are assignable to; arrays of
     * references give an array of the elements' common superclass.
     */
    Artifact commonSuperclass(Artifact other) throws CompileException {
        // Two arrays of references merge by their components: String[] and Integer[] give the
        // common superclass of String and Integer, Object, hence Object[].
        if (isArray() && other.isArray() && !component.hasDescriptor() && !other.component.hasDescriptor())
            return repository.get(component.commonSuperclass(other.component).getName() + "[]");
        // Walks this type's superclass chain upward and returns the first class the other type is
        // assignable to. Integer and Long pass over Integer and stop at Number.
        for (Artifact s = this; s != null; s = s.getSuperclass())
            if (other.subtypeOf(s))
                return s;
        // Reached only when the chain ends with no match, for example when a superclass is missing
        // from the class file.
        return repository.get(OBJECT);
    }

    /**
     * Finds a field by name in this class and its supertypes.
     */
    public FieldRef getField(String fieldName) throws CompileException {
        return findFieldRef(fieldName, null);
    }

    /**
     * Finds a field by name and descriptor (any descriptor when it is null)
     * in this class, then its interfaces, then its superclass.
     */
    public FieldRef findFieldRef(String fieldName, String descriptor) throws CompileException {
        FieldRef field = lookupField(fieldName, descriptor);
        if (field == null)
            throw new CompileException("field not found: " + name + "." + fieldName);
        return field;
    }

    /**
     * A class's own field wins over an inherited one of the same name. A null descriptor accepts
     * the first field with a matching name.
     */
    private FieldRef lookupField(String fieldName, String descriptor) throws CompileException {
        MethodTable t = getMethodTable();
        if (t != null)
            for (FieldRef f : t.getFields())
                if (f.getName().equals(fieldName) && (descriptor == null || f.getDescriptor().equals(descriptor)))
                    return f;
        // Interfaces are searched depth first before the superclass, so a constant in an interface
        // shadows a field of the same name in a superclass.
        for (Artifact i : getInterfaces()) {
            FieldRef f = i.lookupField(fieldName, descriptor);
            if (f != null)
                return f;
        }
        Artifact superclass = getSuperclass();
        return superclass == null ? null : superclass.lookupField(fieldName, descriptor);
    }

    /**
     * Finds the constructor of this class with the given descriptor.
     */
    public ResolvedMethod findMethod(String descriptor) throws CompileException {
        MethodTable t = getMethodTable();
        if (t != null)
            for (MethodInfo m : (List<MethodInfo>) t.getMethods())
                if (m.getName().equals("<init>") && m.getDescriptor().equals(descriptor))
                    return new ResolvedMethod(this, m);
        throw new CompileException("constructor not found: " + name + descriptor);
    }

    @Override
    public String toString() {
        return name;
    }
}
