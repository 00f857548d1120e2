/*
 * An immutable pair of a declaring class and a method, set once in the constructor and only read
 * after that.
 */
package selrovo;

/**
 * A method together with the class that declares it.
 */
public class ResolvedMethod {

    private final Artifact declaringClass;
    private final MethodInfo method;

    public ResolvedMethod(Artifact declaringClass, MethodInfo method) {
        this.declaringClass = declaringClass;
        this.method = method;
    }

    public Artifact getDeclaringClass() {
        return declaringClass;
    }

    public MethodInfo getMethod() {
        return method;
    }
}
