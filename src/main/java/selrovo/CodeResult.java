/*
 * Wraps computed frame bytes as an attribute of the given pool under the fixed StackMapTable name.
 */
package selrovo;

/**
 * A StackMapTable attribute that FrameWriter computed.
 */
public class CodeResult extends Attribute {

    CodeResult(ConstantPool pool, byte[] info) {
        super(pool, "StackMapTable", info);
    }
}
