/*
 * Orders MemberEntry objects by their probeSequenceKind values. When those tie and SortKeys.key()
 * returns non-null, it orders them by the name of each entry's owner class.
 */
package selrovo;

import java.util.Comparator;

/**
 * Comparator class to sort References.
 */
final class MemberComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        MemberEntry first = (MemberEntry) o1;
        String key = SortKeys.key();
        MemberEntry second = (MemberEntry) o2;
        int result = first.probeSequenceKind().compareTo(second.probeSequenceKind());
        if (key == null)
            return result;
        if (result == 0)
            result = first.loadOwnerClass().getName().compareTo
                    (second.loadOwnerClass().getName());
        return result;
    }
}
