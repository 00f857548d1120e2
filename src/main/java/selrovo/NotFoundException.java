/*
 * An exception that carries only a message. Its getFlags hands out FLAGS, which the code sets to
 * null.
 */
package selrovo;

/**
 * Thrown when a class, member or type code is not found.
 */
public class NotFoundException extends Exception {

    private static final String[] FLAGS = null;

    public NotFoundException(String message) {
        super(message);
    }

    /**
     * The guard read by ClassResolver.matchDescriptor.
     */
    static String[] getFlags() {
        return FLAGS;
    }
}
