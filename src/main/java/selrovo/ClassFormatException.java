/*
 * An unchecked error for class file content that does not fit its format, thrown among others by
 * ClassRepository.read when a lazily read class file is missing or unreadable.
 */
package selrovo;

/**
 * Thrown when the content of a class file is not what its format says.
 */
public class ClassFormatException extends RuntimeException {

    public ClassFormatException(String message) {
        super(message);
    }
}
