/*
 * Wraps finished stack map bytes as an attribute named StackMap in the given pool.
 */
package selrovo;

/**
 * A StackMap attribute (the older form, without compressed frames) that
 * FrameWriter computed.
 */
public class StackMapResult extends Attribute {

    StackMapResult(ConstantPool pool, byte[] info) {
        super(pool, "StackMap", info);
    }
}
