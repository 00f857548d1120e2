/*
 * Carries a message and the ParseContext where resolution failed; getContext hands that context
 * back unchanged.
 */
package selrovo;

/**
 * Thrown when a name in a parsed piece of code cannot be resolved.
 */
public class ResolveException extends Exception {

    private final ParseContext context;

    public ResolveException(String message, ParseContext context) {
        super(message);
        this.context = context;
    }

    /**
     * Returns where the name was met.
     */
    public ParseContext getContext() {
        return context;
    }
}
