/*
 * Base of the constant-pool entries: each subclass gives its tag, writes its bytes, prints itself
 * and copies itself into another pool. replaceName and remap both go through rename, passing
 * either one old/new pair or a whole map; entries that name no class leave rename empty. Because
 * equality depends on content, any edit of content has to go through change.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * An entry of a constant pool.  Entries with equal content are equal, so that
 * a pool can intern them.
 */
abstract class Entry {

    int index;

    Entry(int index) {
        this.index = index;
    }

    abstract int getTag();

    abstract void write(DataOutputStream out) throws IOException;

    /**
     * Prints this entry on one line.
     */
    abstract void print(PrintWriter out);

    /**
     * Adds a copy of this entry, and of the entries it refers to, to dest.
     *
     * @param classnames  a map from old to new internal class names, or null.
     * @return the index of the copy in dest.
     */
    abstract int copyTo(ConstantPool src, ConstantPool dest, Map classnames);

    /**
     * Returns the internal name of the class that this entry names, or null.
     */
    String getReferencedName(ConstantPool pool) {
        return null;
    }

    void replaceName(ConstantPool pool, String oldName, String newName, HashMap cache) {
        rename(pool, oldName, newName, null);
    }

    void remap(ConstantPool pool, Map classnames, HashMap cache) {
        rename(pool, null, null, classnames);
    }

    /**
     * Renames a class in what this entry names: oldName to newName, or by
     * the map when it is not null.  Only entries that name classes change.
     */
    void rename(ConstantPool pool, String oldName, String newName, Map classnames) {
    }

    /**
     * Changes this entry's content while keeping the pool's intern map keyed by it.
     */
    final void change(ConstantPool pool, Runnable change) {
        // The entry is removed before its content changes, because its hash depends on that
        // content, and is put back afterwards under the new hash. Without this the map would keep
        // a key it can no longer find.
        if (pool.internMap != null)
            pool.internMap.remove(this);
        change.run();
        if (pool.internMap != null)
            pool.internMap.put(this, this);
    }

    /**
     * Returns the utf8 entry of the name or descriptor at index with classes
     * renamed in it: index itself when nothing changes.
     */
    static int renamed(ConstantPool pool, int index, String oldName, String newName, Map classnames,
                       boolean descriptor) {
        String text = pool.getUtf8Value(index);
        String renamed = renameIn(text, oldName, newName, classnames, descriptor);
        // Unchanged text keeps the old index; otherwise the new text is added as a utf8 entry, and
        // this method leaves the old one where it is.
        return renamed.equals(text) ? index : pool.addUtf8(renamed);
    }

    /**
     * Renames classes in a descriptor or in a class entry's name.
     */
    static String renameIn(String name, String oldName, String newName, Map classnames, boolean descriptor) {
        // Descriptors and array names such as [La/B; hold class names inside them, so they go
        // through Descriptors. A plain class name is matched whole: with the map a/B to c/D, a/B
        // becomes c/D and x/Y stays.
        if (descriptor || name.charAt(0) == '[')
            return classnames == null ? Descriptors.replaceClassName(name, oldName, newName)
                    : Descriptors.replaceClassNames(name, classnames);
        if (classnames == null)
            return name.equals(oldName) ? newName : name;
        String mapped = (String) classnames.get(name);
        return mapped == null ? name : mapped;
    }
}
