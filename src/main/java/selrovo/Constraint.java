/*
 * Models the type lattice used in data-flow analysis. A Constraint wraps an Artifact, while
 * UNCONSTRAINED, CONFLICT and NULL wrap none and are told apart only by identity. intersect finds
 * where two paths meet, using the Artifact class hierarchy and ConstraintSet for shared
 * interfaces. addTerm checks assignability with Artifact.subtypeOf. A CompileException from any
 * lookup becomes CONFLICT, null or false instead of propagating.
 */
package selrovo;

import java.util.Map;

/**
 * The type that data-flow analysis finds in a local or a stack slot: a
 * primitive, a class or array, null, or one of the markers below.  Types
 * that meet at a join are merged with intersect.
 */
public class Constraint {

    /** java.lang.Object: where references meet when nothing narrower is common. */
    public static final Constraint EMPTY = new Constraint(new Artifact(null, "java.lang.Object", null));
    /** A slot that no path has given a value: it takes what meets it. */
    public static final Constraint UNCONSTRAINED = new Constraint(null);
    /** A slot whose values cannot meet, or that holds no value: unusable. */
    public static final Constraint CONFLICT = new Constraint(null);
    /**
     * The null literal: it has no artifact and meets any reference type as that type.
     */
    static final Constraint NULL = new Constraint(null);
    static final Constraint INT = of(Artifact.INT);
    static final Constraint LONG = of(Artifact.LONG);
    static final Constraint FLOAT = of(Artifact.FLOAT);
    static final Constraint DOUBLE = of(Artifact.DOUBLE);

    private final Artifact artifact;

    public Constraint(Artifact artifact) {
        this.artifact = artifact;
    }

    public static Constraint of(Artifact artifact) {
        return new Constraint(artifact);
    }

    /**
     * Returns the class or primitive, or null for the markers and null.
     */
    public Artifact resolve() {
        return artifact;
    }

    /**
     * Returns the element type of an array type, or null.
     */
    public Constraint unwrap() {
        try {
            return isUniversal() ? of(artifact.getComponentType()) : null;
        } catch (CompileException e) {
            return null;
        }
    }

    /**
     * Returns the number of slots the type takes.
     */
    public int cardinality() {
        // Long and double take two slots; every other type takes one, the markers included.
        return artifact == Artifact.LONG || artifact == Artifact.DOUBLE ? 2 : 1;
    }

    /**
     * Tells whether this is an array type.
     */
    public boolean isUniversal() {
        return artifact != null && artifact.isArray();
    }

    /**
     * Tells whether this is a reference type (null included).
     */
    public boolean isConstant() {
        // Types with a descriptor count as primitives here, so references are the types without
        // one, plus NULL. The other markers have no artifact and are not references.
        return this == NULL || artifact != null && !artifact.hasDescriptor();
    }

    /**
     * Tells whether the type changed since it was last asked, and forgets it.
     */
    boolean consumeChanged() {
        // Always false here, so in FlowSwitch.merge only a type that differs marks the frame as
        // changed.
        return false;
    }

    /**
     * Tells whether a value of the other type can be used as one of this type.
     */
    public boolean addTerm(Constraint other) {
        // For example, NULL can be used as any reference type but not as INT, since INT is no
        // reference.
        if (equals(other) || other == NULL && isConstant())
            return true;
        try {
            return isConstant() && artifact != null && other.isConstant() && other.resolve() != null
                    && other.resolve().subtypeOf(artifact);
        } catch (CompileException e) {
            return false;
        }
    }

    /**
     * Returns the type where this and the other meet: equal types stay, null
     * gives way to a reference, two references give their common superclass,
     * or the interfaces they share when that is Object (a ConstraintSet for
     * more than one), anything else gives CONFLICT.
     */
    public Constraint intersect(Constraint other) {
        // Order matters: UNCONSTRAINED gives way before CONFLICT is tested. So UNCONSTRAINED
        // meeting INT yields INT, while INT meeting FLOAT fails the reference test and yields
        // CONFLICT.
        if (other == null || other == UNCONSTRAINED || equals(other))
            return this;
        if (this == UNCONSTRAINED)
            return other;
        if (this == CONFLICT || other == CONFLICT || !isConstant() || !other.isConstant())
            return CONFLICT;
        // A set of interfaces does its own meeting, with the arguments swapped.
        if (other instanceof ConstraintSet)
            return other.intersect(this);
        if (this == NULL || other == NULL)
            return this == NULL ? other : this;
        try {
            Artifact common = artifact.commonSuperclass(other.artifact);
            // A common superclass other than java.lang.Object is returned as is; shared interfaces
            // are looked for only when the meet is Object.
            if (!common.getName().equals(EMPTY.artifact.getName()))
                return of(common);
            Map shared = ConstraintSet.intersectMaps(ConstraintSet.indexArtifact(artifact, null),
                    ConstraintSet.indexArtifact(other.artifact, null));
            return shared.isEmpty() ? EMPTY : shared.size() == 1
                    ? of((Artifact) shared.values().iterator().next()) : new ConstraintSet(shared);
        } catch (CompileException e) {
            return CONFLICT;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Markers have no artifact, so each one equals only itself through the identity test, and
        // hashCode uses identity to match.
        if (!(o instanceof Constraint) || artifact == null)
            return false;
        Constraint other = (Constraint) o;
        return other.artifact != null && other.artifact.getKey().equals(artifact.getKey());
    }

    @Override
    public int hashCode() {
        return artifact == null ? System.identityHashCode(this) : artifact.getKey().hashCode();
    }

    @Override
    public String toString() {
        return artifact != null ? artifact.getName() : this == NULL ? "null"
                : this == CONFLICT ? "conflict" : "unconstrained";
    }
}
