/*
 * A checked exception that carries only a message.
 */
package selrovo;

/**
 * Thrown by BasicBlock.makeBlocks for code that it cannot split into blocks.
 */
public class CodeException extends Exception {

    public CodeException(String message) {
        super(message);
    }
}
