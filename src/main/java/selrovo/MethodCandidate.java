/*
 * Holds a method with its declaring class and its weakness count; all three fields are final and
 * visible within the package.
 */
package selrovo;

/**
 * A method that ClassResolver.findMethod found; weakness counts the arguments
 * that matched only by widening or by subtype (0 for an exact match).
 */
public class MethodCandidate {

    final Artifact declaringClass;
    final MethodInfo method;
    final int weakness;

    public MethodCandidate(Artifact declaringClass, MethodInfo method, int weakness) {
        this.declaringClass = declaringClass;
        this.method = method;
        this.weakness = weakness;
    }
}
