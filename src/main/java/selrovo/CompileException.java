/*
 * A checked exception for lookup and compile failures, with an optional cause so that the
 * underlying error is kept.
 */
package selrovo;

/**
 * Thrown when a class cannot be found or a piece of code cannot be compiled.
 */
public class CompileException extends Exception {

    public CompileException(String message) {
        super(message);
    }

    public CompileException(String message, Throwable cause) {
        super(message, cause);
    }
}
