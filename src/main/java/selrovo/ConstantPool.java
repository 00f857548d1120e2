/*
 * Holds a class file's constant pool as a table of typed entries indexed from 1, with slot 0 left
 * null as in the class-file format. The pool is built either from a class name, whose Class entry
 * becomes the current class, or by parsing the binary pool from a stream; writeTo emits it in the
 * same layout. The add methods route every new constant through internEntry, which uses a lazily
 * built map so that equal constants share one index. Composite constants add their Utf8 and
 * NameAndType parts first and then point at those indices. The getters cast the entry at an index
 * to the expected kind and follow the index links to names and descriptors, and the bulk
 * operations walk each slot to rename, remap, collect names or print.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConstantPool {
    /**
     * Slot table addressed by constant pool index; slot 0 is filled with null by both constructors
     * so real entries start at 1.
     */
    EntryTable entries;

    /**
     * Number of slots in use, counting slot 0 and the second slot that each long or double
     * occupies; it is also the next index to hand out and the count written by writeTo. For
     * example, a fresh pool holding one Utf8 and one Class entry has entryCount 3.
     */
    int entryCount;
    /**
     * Index of the Class entry for the class this pool belongs to; it stays 0 after reading from a
     * stream until setThisClassIndex is called.
     */
    int thisClassIndex;

    /**
     * Maps each entry to itself so an equal new entry can find the one already stored and reuse
     * its index; lookups go through the entries' equals and hashCode, and null means the map has
     * not been built yet.
     */
    HashMap internMap = null;

    /**
     * Tag values defined by the JVM class-file format for each constant kind; readEntry dispatches
     * on them.
     */
    public static final int TAG_CLASS = 7;
    public static final int TAG_FIELDREF = 9;
    public static final int TAG_METHODREF = 10;
    public static final int TAG_INTERFACE_METHODREF = 11;
    public static final int TAG_STRING = 8;
    public static final int TAG_INTEGER = 3;
    public static final int TAG_FLOAT = 4;
    public static final int TAG_LONG = 5;
    public static final int TAG_DOUBLE = 6;
    public static final int TAG_NAME_AND_TYPE = 12;
    public static final int TAG_UTF8 = 1;
    public static final int TAG_METHOD_HANDLE = 15;
    public static final int TAG_METHOD_TYPE = 16;
    public static final int TAG_INVOKE_DYNAMIC = 18;

    /**
     * Null marker, so addClassForType treats a null type as the current class instead of
     * dereferencing it.
     */
    public static final Artifact THIS_CLASS_TYPE = null;

    /**
     * Method-handle reference kinds 1 through 9 from the JVM class-file format, passed as the kind
     * argument of addMethodHandle.
     */
    public static final int REF_GET_FIELD = 1;
    public static final int REF_GET_STATIC = 2;
    public static final int REF_PUT_FIELD = 3;
    public static final int REF_PUT_STATIC = 4;
    public static final int REF_INVOKE_VIRTUAL = 5;
    public static final int REF_INVOKE_STATIC = 6;
    public static final int REF_INVOKE_SPECIAL = 7;
    public static final int REF_NEW_INVOKE_SPECIAL = 8;
    public static final int REF_INVOKE_INTERFACE = 9;

    /**
     * Reserves slot 0 before anything else, so addClass places the class name's Utf8 at index 1
     * and the Class entry at index 2, which becomes thisClassIndex.
     */
    public ConstantPool(String thisClassName) {
        entries = new EntryTable();
        internMap = null;
        entryCount = 0;
        appendEntry(null);
        thisClassIndex = addClass(thisClassName);
    }

    /**
     * Leaves thisClassIndex at 0, and because slot 0 is null getThisClassName returns null until
     * setThisClassIndex names a real Class entry.
     */
    public ConstantPool(DataInputStream stream) throws IOException {
        internMap = null;
        thisClassIndex = 0;
        readEntries(stream);
    }

    /**
     * Forces the next internEntry call to rebuild the map from the current table, so it also sees
     * entries added through appendEntry or changed in place.
     */
    void clearInternMap() {
        internMap = null;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public String getThisClassName() {
        return getClassName(thisClassIndex);
    }

    public int getThisClassIndex() {
        return thisClassIndex;
    }

    /**
     * No check is made that the index holds a Class entry; getThisClassName casts whatever is
     * there.
     */
    void setThisClassIndex(int i) {
        thisClassIndex = i;
    }

    /**
     * Slot 0 yields null, which the name getters below turn into a null result rather than an
     * exception.
     */
    Entry getEntry(int i) {
        return entries.get(i);
    }

    /**
     * Calling this on slot 0 throws NullPointerException, because that slot holds no entry.
     */
    public int getTag(int i) {
        return getEntry(i).getTag();
    }

    /**
     * Throws ClassCastException when the slot holds another kind; otherwise it reads the Utf8 the
     * Class entry points at and converts it with Descriptors.toClassName.
     */
    public String getClassName(int i) {
        ClassEntry classEntry = (ClassEntry) getEntry(i);
        if (classEntry == null) return null;
        return Descriptors.toClassName(getUtf8Value(classEntry.nameIndex));
    }

    /**
     * Array classes are stored under their descriptor, such as a name starting with '[', and are
     * returned unchanged; any other name goes through Descriptors.toInternalNameOrEmpty.
     */
    public String getClassDescriptor(int i) {
        ClassEntry classEntry = (ClassEntry) getEntry(i);
        if (classEntry == null) return null;
        String s = getUtf8Value(classEntry.nameIndex);
        if (s.charAt(0) == '[') return s;
        return Descriptors.toInternalNameOrEmpty(s);
    }

    /**
     * Returns the Utf8 index of the name, not the string itself; a slot of another kind throws
     * ClassCastException.
     */
    public int getNameAndTypeNameIndex(int i) {
        return ((NameAndTypeEntry) getEntry(i)).nameIndex;
    }

    public int getNameAndTypeDescriptorIndex(int i) {
        return ((NameAndTypeEntry) getEntry(i)).descriptorIndex;
    }

    /**
     * Works for any RefEntry kind; getMemberClassIndex and getOwnerIndex read the same field.
     */
    public int getRefClassIndex(int i) {
        return ((RefEntry) getEntry(i)).classIndex;
    }

    public int getRefNameAndTypeIndex(int i) {
        return ((RefEntry) getEntry(i)).nameAndTypeIndex;
    }

    /**
     * Unlike getRefClassIndex, the cast requires a FieldRefEntry.
     */
    public int getFieldClassIndex(int i) {
        return ((FieldRefEntry) getEntry(i)).classIndex;
    }

    /**
     * Resolves in two hops, from the field ref to its Class entry and from there to the converted
     * name; slot 0 gives null.
     */
    public String getFieldClassName(int i) {
        FieldRefEntry fieldRef = (FieldRefEntry) getEntry(i);
        if (fieldRef == null) return null;
        return getClassName(fieldRef.classIndex);
    }

    public int getFieldNameAndTypeIndex(int i) {
        return ((FieldRefEntry) getEntry(i)).nameAndTypeIndex;
    }

    /**
     * Follows field ref to NameAndType to Utf8; a null at either link returns null instead of
     * throwing.
     */
    public String getFieldName(int i) {
        FieldRefEntry fieldRef = (FieldRefEntry) getEntry(i);
        if (fieldRef == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(fieldRef.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.nameIndex);
    }

    /**
     * Same chain as getFieldName, but ending at the descriptor Utf8 instead of the name.
     */
    public String getFieldDescriptor(int i) {
        FieldRefEntry fieldRef = (FieldRefEntry) getEntry(i);
        if (fieldRef == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(fieldRef.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.descriptorIndex);
    }

    public int getMemberClassIndex(int i) {
        return ((RefEntry) getEntry(i)).classIndex;
    }

    /**
     * Resolves the owner class name of a field, method or interface-method ref; slot 0 gives null.
     */
    public String getRefClassName(int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        if (ref == null) return null;
        return getClassName(ref.classIndex);
    }

    public int getMemberNameAndTypeIndex(int i) {
        return ((RefEntry) getEntry(i)).nameAndTypeIndex;
    }

    /**
     * Follows the ref to its NameAndType and returns the member name; getMemberName walks the same
     * chain.
     */
    public String getRefName(int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        if (ref == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(ref.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.nameIndex);
    }

    public String getRefDescriptor(int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        if (ref == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(ref.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.descriptorIndex);
    }

    public int getOwnerIndex(int i) {
        return ((RefEntry) getEntry(i)).classIndex;
    }

    /**
     * Unlike getRefClassName this has no null check, so index 0 throws NullPointerException.
     */
    public String getOwnerName(int i) {
        return getClassName(((RefEntry) getEntry(i)).classIndex);
    }

    public int getNameAndTypeIndex(int i) {
        return ((RefEntry) getEntry(i)).nameAndTypeIndex;
    }

    public String getMemberName(int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        if (ref == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(ref.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.nameIndex);
    }

    public String getMemberDescriptor(int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        if (ref == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(ref.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.descriptorIndex);
    }

    /**
     * Boxes the loadable numeric and string kinds; Class, method-handle and other kinds, as well
     * as slot 0 where instanceof sees null, all fall through to null.
     */
    public Object getConstantValue(int i) {
        Entry entry = getEntry(i);
        if (entry instanceof StringEntry) {
            return getStringValue(i);
        } else if (entry instanceof FloatEntry) {
            return new Float(getFloatValue(i));
        } else if (entry instanceof IntegerEntry) {
            return new Integer(getIntValue(i));
        } else if (entry instanceof LongEntry) {
            return new Long(getLongValue(i));
        } else if (entry instanceof DoubleEntry) {
            return new Double(getDoubleValue(i));
        }
        return null;
    }

    public int getIntValue(int i) {
        return ((IntegerEntry) getEntry(i)).value;
    }

    public float getFloatValue(int i) {
        return ((FloatEntry) getEntry(i)).value;
    }

    public long getLongValue(int i) {
        return ((LongEntry) getEntry(i)).value;
    }

    public double getDoubleValue(int i) {
        return ((DoubleEntry) getEntry(i)).value;
    }

    /**
     * The String entry holds only an index, so the text comes from the Utf8 entry it points at.
     */
    public String getStringValue(int i) {
        return getUtf8Value(((StringEntry) getEntry(i)).utf8Index);
    }

    public String getUtf8Value(int i) {
        return ((Utf8Entry) getEntry(i)).value;
    }

    public int getMethodHandleKind(int i) {
        return ((MethodHandleEntry) getEntry(i)).kind;
    }

    public int getMethodHandleReference(int i) {
        return ((MethodHandleEntry) getEntry(i)).referenceIndex;
    }

    /**
     * Returns the Utf8 index of the method type's descriptor, not the descriptor text.
     */
    public int getMethodTypeDescriptor(int i) {
        return ((MethodTypeEntry) getEntry(i)).descriptorIndex;
    }

    public int getInvokeDynamicNameAndType(int i) {
        return ((InvokeDynamicEntry) getEntry(i)).nameAndTypeIndex;
    }

    /**
     * Index into the class's bootstrap method table rather than into this pool.
     */
    public int getBootstrapMethodIndex(int i) {
        return ((InvokeDynamicEntry) getEntry(i)).bootstrapMethodIndex;
    }

    /**
     * Follows the invokedynamic entry to its NameAndType and returns the call-site descriptor; a
     * null link gives null.
     */
    public String getInvokeDynamicDescriptor(int i) {
        InvokeDynamicEntry invokeDynamic = (InvokeDynamicEntry) getEntry(i);
        if (invokeDynamic == null) return null;
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(invokeDynamic.nameAndTypeIndex);
        if (nameAndType == null) return null;
        return getUtf8Value(nameAndType.descriptorIndex);
    }

    /**
     * Delegates with a fixed member name taken from the decryptString table at the first index.
     */
    public int findDescriptor(String className, int i) {
        return findDescriptor(
                className,
                decryptString(-8264, -19589),
                i
        );
    }

    /**
     * Returns the descriptor's Utf8 index only when both the owner class name and the member name
     * match, and 0 otherwise; 0 never names a real entry. A slot that is not a RefEntry throws
     * ClassCastException.
     */
    public int findDescriptor(String className, String memberName, int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        if (getClassName(ref.classIndex).equals(className)) {
            NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(
                    ref.nameAndTypeIndex
            );
            if (getUtf8Value(nameAndType.nameIndex).equals(memberName))
                return nameAndType.descriptorIndex;
        }
        return 0;
    }

    /**
     * Checks the name first and the descriptor second; the owner's class name is returned only
     * when both equal the arguments, and null otherwise.
     */
    public String findOwnerName(String name, String descriptor, int i) {
        RefEntry ref = (RefEntry) getEntry(i);
        NameAndTypeEntry nameAndType = (NameAndTypeEntry) getEntry(
                ref.nameAndTypeIndex
        );
        if (!getUtf8Value(nameAndType.nameIndex).equals(name)) return null;
        else if (!getUtf8Value(nameAndType.descriptorIndex).equals(descriptor)) return null;
        return getClassName(ref.classIndex);
    }

    /**
     * Adds without looking in or updating internMap; it is used for slot 0, for placeholders and
     * for entries read from a stream. It returns the index the entry landed at, which is the count
     * before the increment.
     */
    private int appendEntry(Entry entry) {
        entries.add(entry);
        return entryCount++;
    }

    /**
     * Each new entry is built with entryCount as its own index before this call, so that index
     * matches the slot it lands in. For example, with entryCount 5, addInteger(7) builds an entry
     * for index 5; if an equal integer already sits at 3, this returns 3, the new object is
     * dropped and entryCount stays 5.
     */
    private int internEntry(Entry entry) {
        if (internMap == null) internMap = buildInternMap(entries);
        Entry existing = (Entry) internMap.get(entry);
        if (existing != null) return existing.index;
        entries.add(entry);
        internMap.put(entry, entry);
        return entryCount++;
    }

    /**
     * Index 0 is returned as 0 without lookup, because slot 0 is null and copyTo would fail on it;
     * otherwise the entry's copyTo receives this pool, the other pool and classMap, and its result
     * is returned.
     */
    public int remapEntry(int i, ConstantPool constantpool, Map classMap) {
        if (i == 0) return 0;
        return getEntry(i).copyTo(this, constantpool, classMap);
    }

    /**
     * Fills the unusable second slot after a long or double; it is appended, not interned, so
     * placeholders never merge.
     */
    int addPlaceholder() {
        return appendEntry(new PlaceholderEntry(entryCount));
    }

    /**
     * Arrays are registered under Descriptors.internalNameOf(type) rather than getName.
     */
    public int addClassForType(Artifact type) {
        if (type == THIS_CLASS_TYPE) return thisClassIndex;
        return !type.isArray()
                ? addClass(type.getName())
                : addClass(Descriptors.internalNameOf(type));
    }

    /**
     * The Utf8 is added first; entryCount is read only after addUtf8 returns, so the Class entry
     * is built with the index it will really get.
     */
    public int addClass(String name) {
        int nameIndex = addUtf8(Descriptors.toInternalName(name));
        return internEntry(new ClassEntry(nameIndex, entryCount));
    }

    /**
     * Adds the name Utf8, then the descriptor Utf8, then the NameAndType that links them,
     * interning each step.
     */
    public int addNameAndType(String name, String descriptor) {
        return addNameAndType(addUtf8(name), addUtf8(descriptor));
    }

    public int addNameAndType(int nameIndex, int descriptorIndex) {
        return internEntry(new NameAndTypeEntry(nameIndex, descriptorIndex, entryCount));
    }

    /**
     * Builds or reuses the NameAndType first; the class index must already be a Class entry,
     * because it is stored as given.
     */
    public int addFieldRef(int classIndex, String name, String descriptor) {
        return addFieldRef(classIndex, addNameAndType(name, descriptor));
    }

    public int addFieldRef(int classIndex, int nameAndTypeIndex) {
        return internEntry(new FieldRefEntry(classIndex, nameAndTypeIndex, entryCount));
    }

    public int addMethodRef(int classIndex, String name, String descriptor) {
        return addMethodRef(classIndex, addNameAndType(name, descriptor));
    }

    public int addMethodRef(int classIndex, int nameAndTypeIndex) {
        return internEntry(new MethodRefEntry(classIndex, nameAndTypeIndex, entryCount));
    }

    public int addInterfaceMethodRef(int classIndex, String name, String descriptor) {
        return addInterfaceMethodRef(classIndex, addNameAndType(name, descriptor));
    }

    public int addInterfaceMethodRef(int classIndex, int nameAndTypeIndex) {
        return internEntry(new InterfaceMethodRefEntry(classIndex, nameAndTypeIndex, entryCount));
    }

    /**
     * Adds the text as a Utf8 first; the String entry only wraps that index.
     */
    public int addString(String s) {
        return internEntry(new StringEntry(addUtf8(s), entryCount));
    }

    public int addInteger(int i) {
        return internEntry(new IntegerEntry(i, entryCount));
    }

    public int addFloat(float f) {
        return internEntry(new FloatEntry(f, entryCount));
    }

    /**
     * A placeholder is added only when the long was newly appended, which leaves it at entryCount
     * - 1. With entryCount 10 a new long gets index 10, and the placeholder goes to 11, giving
     * entryCount 12. If an equal long already sits at 4, the index returned is 4, entryCount stays
     * 10 and nothing is added.
     */
    public int addLong(long l) {
        int i = internEntry(new LongEntry(l, entryCount));
        if (i == entryCount - 1) addPlaceholder();
        return i;
    }

    /**
     * Same two-slot rule as addLong, applied to doubles.
     */
    public int addDouble(double d) {
        int i = internEntry(new DoubleEntry(d, entryCount));
        if (i == entryCount - 1) addPlaceholder();
        return i;
    }

    public int addUtf8(String s) {
        return internEntry(new Utf8Entry(s, entryCount));
    }

    /**
     * referenceIndex must point at a field, method or interface-method ref suited to the kind; no
     * check is made here.
     */
    public int addMethodHandle(int kind, int referenceIndex) {
        return internEntry(new MethodHandleEntry(kind, referenceIndex, entryCount));
    }

    public int addMethodType(int descriptorIndex) {
        return internEntry(new MethodTypeEntry(descriptorIndex, entryCount));
    }

    public int addInvokeDynamic(int bootstrapMethodIndex, int nameAndTypeIndex) {
        return internEntry(new InvokeDynamicEntry(bootstrapMethodIndex, nameAndTypeIndex, entryCount));
    }

    /**
     * Starts at 1 to skip the null slot; each entry decides through getReferencedName what name it
     * contributes, and the set drops duplicates.
     */
    public Set getStrings() {
        Set set = new HashSet();
        for (int j = 1; j < entryCount; j++) {
            String s = entries.get(j).getReferencedName(this);
            if (s != null) set.add(s);
        }
        return set;
    }

    /**
     * The bound is fixed before the loop, so entries added to the table while it runs are not
     * visited; internMap is passed as is and may still be null.
     */
    public void replaceNames(String oldName, String newName) {
        int count = entryCount;
        for (int j = 1; j < count; j++)
            entries.get(j).replaceName(this, oldName, newName, internMap);
    }

    /**
     * Same fixed-bound walk as replaceNames, handing each entry the class map to rewrite its
     * references.
     */
    public void remapAll(Map classMap) {
        int count = entryCount;
        for (int j = 1; j < count; j++)
            entries.get(j).remap(this, classMap, internMap);
    }

    /**
     * The stream's count is the class-file constant_pool_count, one more than the number of usable
     * slots, so the pre-decrementing loop fills slots 1 to count - 1. For count 5 holding a Utf8,
     * a long and a Class: i=4 reads the Utf8, i=3 reads the long and adds its placeholder, i=2 is
     * consumed, i=1 reads the Class, and entryCount ends at 5.
     */
    private void readEntries(DataInputStream in) throws IOException {
        int i = in.readUnsignedShort();
        entries = new EntryTable(i);
        entryCount = 0;
        appendEntry(null);
        for (; --i > 0; ) {
            // readEntry returns the tag it read, which is how the loop spots the two-slot kinds.
            int j = readEntry(in);
            // long and double entries take two slots
            if (j == TAG_LONG || j == TAG_DOUBLE) {
                addPlaceholder();
                // The placeholder used up one counted slot, so the remaining count drops by one
                // more.
                --i;
            }
        }
    }

    /**
     * Walks from index 1 and stops at the first index for which the table returns null; starting
     * at 0 would stop at once on the null slot.
     */
    private static HashMap buildInternMap(EntryTable entries) {
        HashMap map = new HashMap();
        for (int i = 1; ; i++) {
            Entry entry = entries.get(i);
            if (entry == null) break;
            map.put(entry, entry);
        }

        return map;
    }

    /**
     * Reads the tag byte and then lets the matching entry constructor read its own fields, passing
     * entryCount as the index the entry will get.
     */
    private int readEntry(DataInputStream in) throws IOException {
        int[] flags = FrameException.getFlags();
        int tag = in.readUnsignedByte();
        Entry entry;
        switch (tag) {
            case TAG_UTF8:
                entry = new Utf8Entry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_INTEGER:
                entry = new IntegerEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_FLOAT:
                entry = new FloatEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_LONG:
                entry = new LongEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_DOUBLE:
                entry = new DoubleEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_CLASS:
                entry = new ClassEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_STRING:
                entry = new StringEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_FIELDREF:
                entry = new FieldRefEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_METHODREF:
                entry = new MethodRefEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_INTERFACE_METHODREF:
                entry = new InterfaceMethodRefEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_NAME_AND_TYPE:
                entry = new NameAndTypeEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_METHOD_HANDLE:
                entry = new MethodHandleEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_METHOD_TYPE:
                entry = new MethodTypeEntry(in, entryCount);
                if (flags != null)
                    break;

            case TAG_INVOKE_DYNAMIC:
                entry = new InvokeDynamicEntry(in, entryCount);
                if (flags != null)
                    break;

            default:
                // An unknown tag aborts the read; the message includes the tag and the slot count
                // reached so far.
                throw new IOException(
                        decryptString(-8263, 32609)
                                + tag
                                + decryptString(-8262, -26729)
                                + entryCount
                );
        }
        // Appended without interning; the intern map is built later from the full table when an
        // add method first needs it.
        appendEntry(entry);
        return tag;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // writeShort keeps only the low 16 bits, so a pool with more than 65535 slots writes a
        // wrapped count.
        out.writeShort(entryCount);
        // Slot 0 is skipped; every other slot, placeholders included, is asked to write itself in
        // index order.
        for (int j = 1; j < entryCount; j++)
            entries.get(j).write(out);
    }

    public void dump() {
        // Autoflush is turned on so each printed line reaches standard output without an explicit
        // flush.
        dump(new PrintWriter(System.out, true));
    }

    public void dump(PrintWriter out) {
        for (int j = 1; j < entryCount; j++) {
            // Each line starts with the slot index, and the entry prints the rest itself.
            out.print(j);
            out.print(" ");
            entries.get(j).print(out);
        }
    }

    /**
     * Packed source table for decryptString; DECODED_STRINGS caches each result under the same
     * index.
     */
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // unpacks the string table: each chunk is XOR-decoded with a rotating key
    static {
        // Three slots, matching the indices decryptString can compute from the ids used in this
        // class.
        String[] array = new String[3];
        java.util.Arrays.fill(array, "");
        int idx = 0;
        String packed = "";
        int prefix = packed.length();
        // The first chunk is six characters long; after each chunk, the next character of the
        // packed text gives the length of the chunk that follows.
        int step = 6;
        int i = -1;
        while (prefix > 0) {
            i++;
            char[] buf = packed.substring(i, i + step).toCharArray();
            int len = buf.length;
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 98;
                }
                // Each character is XORed with 36 XOR a mask that cycles through seven values by
                // position within the chunk.
                buf[k] = (char) (buf[k] ^ (36 ^ mask));
                k++;
            } while (k < len);
            // Chunks fill the array in order, and interning makes equal results share one String
            // instance.
            array[idx++] = new String(buf).intern();
            i += step;
            if (i < prefix) {
                step = packed.charAt(i);
                continue;
            }
            break;
        }
        ENCODED_STRINGS = array;
        // Starts all null; decryptString fills a slot the first time that index is requested.
        DECODED_STRINGS = new String[3];
    }

    /**
     * Decodes the stored string for an id once and caches it, so the xor argument only matters on
     * the first call for each index.
     */
    private static String decryptString(int id, int xor) {
        final int code, xorHigh, xorLow;
        int keyHigh, keyLow;
        final char[] buf;

        // Turns the id into a table index; the three ids used in this class, -8264, -8263 and
        // -8262, give 0, 1 and 2.
        int idx = ((id ^ -8264) & 0xFFFF);
        if (DECODED_STRINGS[idx] == null) {
            buf = ENCODED_STRINGS[idx].toCharArray();
            int k;

            // The low byte of the stored string's first character selects the base key k from the
            // table; an empty string selects with 0.
            switch ((char) ((int) (buf.length > 0 ? buf[0] : 0)) & 0x000FF) {
                default:
                    k = 65;
                    break;
                case 0:
                    k = 233;
                    break;
                case 1:
                    k = 33;
                    break;
                case 2:
                    k = 139;
                    break;
                case 3:
                    k = 237;
                    break;
                case 4:
                    k = 236;
                    break;
                case 5:
                    k = 226;
                    break;
                case 6:
                    k = 184;
                    break;
                case 7:
                    k = 38;
                    break;
                case 8:
                    k = 32;
                    break;
                case 9:
                    k = 156;
                    break;
                case 10:
                    k = 109;
                    break;
                case 11:
                    k = 250;
                    break;
                case 12:
                    k = 22;
                    break;
                case 13:
                    k = 61;
                    break;
                case 14:
                    k = 176;
                    break;
                case 15:
                    k = 155;
                    break;
                case 16:
                    k = 234;
                    break;
                case 17:
                    k = 175;
                    break;
                case 18:
                    k = 26;
                    break;
                case 19:
                    k = 224;
                    break;
                case 20:
                    k = 2;
                    break;
                case 21:
                    k = 11;
                    break;
                case 22:
                    k = 93;
                    break;
                case 23:
                    k = 157;
                    break;
                case 24:
                    k = 245;
                    break;
                case 25:
                    k = 4;
                    break;
                case 26:
                    k = 246;
                    break;
                case 27:
                    k = 141;
                    break;
                case 28:
                    k = 219;
                    break;
                case 29:
                    k = 95;
                    break;
                case 30:
                    k = 254;
                    break;
                case 31:
                    k = 146;
                    break;
                case 32:
                    k = 10;
                    break;
                case 33:
                    k = 48;
                    break;
                case 34:
                    k = 177;
                    break;
                case 35:
                    k = 200;
                    break;
                case 36:
                    k = 0;
                    break;
                case 37:
                    k = 89;
                    break;
                case 38:
                    k = 30;
                    break;
                case 39:
                    k = 241;
                    break;
                case 40:
                    k = 43;
                    break;
                case 41:
                    k = 72;
                    break;
                case 42:
                    k = 182;
                    break;
                case 43:
                    k = 79;
                    break;
                case 44:
                    k = 101;
                    break;
                case 45:
                    k = 232;
                    break;
                case 46:
                    k = 125;
                    break;
                case 47:
                    k = 17;
                    break;
                case 48:
                    k = 187;
                    break;
                case 49:
                    k = 135;
                    break;
                case 50:
                    k = 34;
                    break;
                case 51:
                    k = 23;
                    break;
                case 52:
                    k = 152;
                    break;
                case 53:
                    k = 244;
                    break;
                case 54:
                    k = 214;
                    break;
                case 55:
                    k = 108;
                    break;
                case 56:
                    k = 49;
                    break;
                case 57:
                    k = 31;
                    break;
                case 58:
                    k = 14;
                    break;
                case 59:
                    k = 167;
                    break;
                case 60:
                    k = 42;
                    break;
                case 61:
                    k = 90;
                    break;
                case 62:
                    k = 248;
                    break;
                case 63:
                    k = 181;
                    break;
                case 64:
                    k = 88;
                    break;
                case 65:
                    k = 201;
                    break;
                case 66:
                    k = 199;
                    break;
                case 67:
                    k = 66;
                    break;
                case 68:
                    k = 59;
                    break;
                case 69:
                    k = 47;
                    break;
                case 70:
                    k = 205;
                    break;
                case 71:
                    k = 36;
                    break;
                case 72:
                    k = 103;
                    break;
                case 73:
                    k = 223;
                    break;
                case 74:
                    k = 62;
                    break;
                case 75:
                    k = 54;
                    break;
                case 76:
                    k = 158;
                    break;
                case 77:
                    k = 231;
                    break;
                case 78:
                    k = 67;
                    break;
                case 79:
                    k = 20;
                    break;
                case 80:
                    k = 197;
                    break;
                case 81:
                    k = 69;
                    break;
                case 82:
                    k = 235;
                    break;
                case 83:
                    k = 40;
                    break;
                case 84:
                    k = 142;
                    break;
                case 85:
                    k = 122;
                    break;
                case 86:
                    k = 119;
                    break;
                case 87:
                    k = 252;
                    break;
                case 88:
                    k = 229;
                    break;
                case 89:
                    k = 12;
                    break;
                case 90:
                    k = 99;
                    break;
                case 91:
                    k = 92;
                    break;
                case 92:
                    k = 132;
                    break;
                case 93:
                    k = 104;
                    break;
                case 94:
                    k = 126;
                    break;
                case 95:
                    k = 106;
                    break;
                case 96:
                    k = 198;
                    break;
                case 97:
                    k = 138;
                    break;
                case 98:
                    k = 51;
                    break;
                case 99:
                    k = 84;
                    break;
                case 100:
                    k = 8;
                    break;
                case 101:
                    k = 110;
                    break;
                case 102:
                    k = 98;
                    break;
                case 103:
                    k = 228;
                    break;
                case 104:
                    k = 174;
                    break;
                case 105:
                    k = 179;
                    break;
                case 106:
                    k = 238;
                    break;
                case 107:
                    k = 190;
                    break;
                case 108:
                    k = 143;
                    break;
                case 109:
                    k = 113;
                    break;
                case 110:
                    k = 255;
                    break;
                case 111:
                    k = 112;
                    break;
                case 112:
                    k = 204;
                    break;
                case 113:
                    k = 44;
                    break;
                case 114:
                    k = 80;
                    break;
                case 115:
                    k = 3;
                    break;
                case 116:
                    k = 120;
                    break;
                case 117:
                    k = 164;
                    break;
                case 118:
                    k = 173;
                    break;
                case 119:
                    k = 230;
                    break;
                case 120:
                    k = 107;
                    break;
                case 121:
                    k = 60;
                    break;
                case 122:
                    k = 117;
                    break;
                case 123:
                    k = 116;
                    break;
                case 124:
                    k = 81;
                    break;
                case 125:
                    k = 189;
                    break;
                case 126:
                    k = 242;
                    break;
                case 127:
                    k = 28;
                    break;
                case 128:
                    k = 178;
                    break;
                case 129:
                    k = 75;
                    break;
                case 130:
                    k = 105;
                    break;
                case 131:
                    k = 227;
                    break;
                case 132:
                    k = 243;
                    break;
                case 133:
                    k = 247;
                    break;
                case 134:
                    k = 183;
                    break;
                case 135:
                    k = 207;
                    break;
                case 136:
                    k = 203;
                    break;
                case 137:
                    k = 193;
                    break;
                case 138:
                    k = 211;
                    break;
                case 139:
                    k = 50;
                    break;
                case 140:
                    k = 63;
                    break;
                case 141:
                    k = 6;
                    break;
                case 142:
                    k = 151;
                    break;
                case 143:
                    k = 71;
                    break;
                case 144:
                    k = 24;
                    break;
                case 145:
                    k = 57;
                    break;
                case 146:
                    k = 165;
                    break;
                case 147:
                    k = 73;
                    break;
                case 148:
                    k = 68;
                    break;
                case 149:
                    k = 97;
                    break;
                case 150:
                    k = 5;
                    break;
                case 151:
                    k = 249;
                    break;
                case 152:
                    k = 148;
                    break;
                case 153:
                    k = 15;
                    break;
                case 154:
                    k = 239;
                    break;
                case 155:
                    k = 220;
                    break;
                case 156:
                    k = 215;
                    break;
                case 157:
                    k = 208;
                    break;
                case 158:
                    k = 45;
                    break;
                case 159:
                    k = 166;
                    break;
                case 160:
                    k = 209;
                    break;
                case 161:
                    k = 253;
                    break;
                case 162:
                    k = 96;
                    break;
                case 163:
                    k = 180;
                    break;
                case 164:
                    k = 206;
                    break;
                case 165:
                    k = 221;
                    break;
                case 166:
                    k = 161;
                    break;
                case 167:
                    k = 70;
                    break;
                case 168:
                    k = 82;
                    break;
                case 169:
                    k = 140;
                    break;
                case 170:
                    k = 216;
                    break;
                case 171:
                    k = 9;
                    break;
                case 172:
                    k = 202;
                    break;
                case 173:
                    k = 52;
                    break;
                case 174:
                    k = 35;
                    break;
                case 175:
                    k = 134;
                    break;
                case 176:
                    k = 225;
                    break;
                case 177:
                    k = 16;
                    break;
                case 178:
                    k = 64;
                    break;
                case 179:
                    k = 213;
                    break;
                case 180:
                    k = 191;
                    break;
                case 181:
                    k = 128;
                    break;
                case 182:
                    k = 162;
                    break;
                case 183:
                    k = 171;
                    break;
                case 184:
                    k = 56;
                    break;
                case 185:
                    k = 1;
                    break;
                case 186:
                    k = 150;
                    break;
                case 187:
                    k = 137;
                    break;
                case 188:
                    k = 53;
                    break;
                case 189:
                    k = 186;
                    break;
                case 190:
                    k = 159;
                    break;
                case 191:
                    k = 188;
                    break;
                case 192:
                    k = 127;
                    break;
                case 193:
                    k = 37;
                    break;
                case 194:
                    k = 153;
                    break;
                case 195:
                    k = 154;
                    break;
                case 196:
                    k = 83;
                    break;
                case 197:
                    k = 39;
                    break;
                case 198:
                    k = 27;
                    break;
                case 199:
                    k = 240;
                    break;
                case 200:
                    k = 78;
                    break;
                case 201:
                    k = 160;
                    break;
                case 202:
                    k = 85;
                    break;
                case 203:
                    k = 100;
                    break;
                case 204:
                    k = 77;
                    break;
                case 205:
                    k = 13;
                    break;
                case 206:
                    k = 91;
                    break;
                case 207:
                    k = 169;
                    break;
                case 208:
                    k = 86;
                    break;
                case 209:
                    k = 76;
                    break;
                case 210:
                    k = 115;
                    break;
                case 211:
                    k = 121;
                    break;
                case 212:
                    k = 149;
                    break;
                case 213:
                    k = 46;
                    break;
                case 214:
                    k = 58;
                    break;
                case 215:
                    k = 131;
                    break;
                case 216:
                    k = 41;
                    break;
                case 217:
                    k = 7;
                    break;
                case 218:
                    k = 18;
                    break;
                case 219:
                    k = 129;
                    break;
                case 220:
                    k = 222;
                    break;
                case 221:
                    k = 123;
                    break;
                case 222:
                    k = 133;
                    break;
                case 223:
                    k = 163;
                    break;
                case 224:
                    k = 210;
                    break;
                case 225:
                    k = 147;
                    break;
                case 226:
                    k = 217;
                    break;
                case 227:
                    k = 124;
                    break;
                case 228:
                    k = 212;
                    break;
                case 229:
                    k = 130;
                    break;
                case 230:
                    k = 118;
                    break;
                case 231:
                    k = 102;
                    break;
                case 232:
                    k = 114;
                    break;
                case 233:
                    k = 145;
                    break;
                case 234:
                    k = 87;
                    break;
                case 235:
                    k = 19;
                    break;
                case 236:
                    k = 136;
                    break;
                case 237:
                    k = 195;
                    break;
                case 238:
                    k = 111;
                    break;
                case 239:
                    k = 168;
                    break;
                case 240:
                    k = 74;
                    break;
                case 241:
                    k = 55;
                    break;
                case 242:
                    k = 25;
                    break;
                case 243:
                    k = 144;
                    break;
                case 244:
                    k = 196;
                    break;
                case 245:
                    k = 192;
                    break;
                case 246:
                    k = 29;
                    break;
                case 247:
                    k = 218;
                    break;
                case 248:
                    k = 194;
                    break;
                case 249:
                    k = 251;
                    break;
                case 250:
                    k = 185;
                    break;
                case 251:
                    k = 94;
                    break;
                case 252:
                    k = 172;
                    break;
                case 253:
                    k = 21;
                    break;
                case 254:
                    k = 170;
                    break;
            }
            code = k;
            // xorHigh takes the low byte of xor and xorLow the byte above it.
            xorHigh = xor & 0x000ff;
            xorLow = ((xor & 0x0ffff) >>> 8);
            // Subtracts k from each byte modulo 256, giving the two starting keys; for example, a
            // byte of 10 and k of 20 give -10 + 256 = 246.
            keyHigh = (xorHigh - code) < 0 ? (xorHigh - code) + 256 : (xorHigh - code);
            keyLow = (xorLow - code) < 0 ? (xorLow - code) + 256 : (xorLow - code);

            // Even positions use keyHigh and odd positions use keyLow, so the two key streams
            // interleave.
            for (int i = 0; i < buf.length; i++) {
                if (i % 2 == 0) {
                    buf[i] = (char)((int) buf[i] ^ keyHigh);
                    // After each use, the key is rotated right by 3 within 8 bits and mixed with
                    // the character just produced, so every output character changes the key for
                    // the next position of the same parity.
                    keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ (int) buf[i]) & 0xFF;
                } else {
                    buf[i] = (char)((int) buf[i] ^ keyLow);
                    keyLow = ((keyLow >>> 3 | keyLow << 5) ^ (int) buf[i]) & 0xFF;
                }
            }

            // Interned and stored so later calls with the same id return the cached value
            // directly.
            DECODED_STRINGS[idx] = new String(buf).intern();
        }

        return DECODED_STRINGS[idx];
    }
}
