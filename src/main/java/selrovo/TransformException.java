/*
 * Wraps a failure while transforming a method, either by a message or by the underlying cause.
 */
package selrovo;

/**
 * Thrown when a method's code cannot be transformed.
 */
public class TransformException extends Exception {

    public TransformException(String message) {
        super(message);
    }

    public TransformException(Throwable cause) {
        super(cause);
    }
}
