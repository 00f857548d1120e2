/*
 * Two accessors: a comparable key and an owner class.
 */
package selrovo;

/**
 * What MemberComparator sorts.
 */
interface MemberEntry {

    Comparable probeSequenceKind();

    Artifact loadOwnerClass();
}
