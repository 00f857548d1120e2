/*
 * Keeps entries in a list whose positions are the indices get uses; add only appends, so entries
 * must be added in index order.
 */
package selrovo;

import java.util.ArrayList;

/**
 * The entries of a constant pool by index.
 */
final class EntryTable {

    private final ArrayList<Entry> entries;

    EntryTable() {
        this(32);
    }

    EntryTable(int capacity) {
        entries = new ArrayList<>(capacity);
    }

    void add(Entry entry) {
        entries.add(entry);
    }

    /**
     * Returns the entry at index i, or null past the end.
     */
    Entry get(int i) {
        return i < entries.size() ? entries.get(i) : null;
    }
}
