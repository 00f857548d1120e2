/*
 * Exception for frame work, with constructors for a plain message, an unexpected opcode, a wrapped
 * CompileException, and a failure tied to one method.
 */
package selrovo;

/**
 * Thrown when stack map frames cannot be read, written or computed.
 */
public class FrameException extends Exception {

    /**
     * Always empty and shared: create and getFlags return this same instance.
     */
    private static final int[] FLAGS = {};

    public FrameException(String message) {
        super(message);
    }

    public FrameException(int opcode) {
        super("unexpected opcode " + opcode);
    }

    public FrameException(String message, CompileException cause) {
        super(message, cause);
    }

    /**
     * Prefixes the method's name and descriptor to the cause's message, e.g. "run()V: unexpected
     * opcode 254".
     */
    public FrameException(MethodInfo method, FrameException cause) {
        super(method.getName() + method.getDescriptor() + ": " + cause.getMessage(), cause);
    }

    /**
     * The guard read by ArraySignatureFormatter and InsertingCodeWriter.
     */
    static int[] create() {
        return FLAGS;
    }

    /**
     * The guard read by ConstantPool.readEntry.
     */
    static int[] getFlags() {
        return FLAGS;
    }
}
