/*
 * Holds one constant string, which key() returns unchanged.
 */
package selrovo;

/**
 * The guard read by MemberComparator: ties are broken by the owner's class name.
 */
final class SortKeys {

    private static final String KEY = "owner";

    static String key() {
        return KEY;
    }
}
