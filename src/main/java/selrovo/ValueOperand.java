/*
 * Represents the verification types that are not classes as immutable tag and offset pairs. The
 * fixed kinds are shared constants with offset 0, and a new instance is made only for an object
 * created at a given instruction offset. The analysis compares operands through sameAs, so two
 * operands built separately for the same new instruction still match.
 */
package selrovo;

/**
 * A verification type that is not a class: top, int, float, double, long,
 * null, uninitialized this, or an object made by the new at an offset.
 */
final class ValueOperand extends Operand {

    static final ValueOperand TOP = new ValueOperand(0, 0);
    static final ValueOperand INT = new ValueOperand(1, 0);
    static final ValueOperand FLOAT = new ValueOperand(2, 0);
    static final ValueOperand DOUBLE = new ValueOperand(3, 0);
    static final ValueOperand LONG = new ValueOperand(4, 0);
    static final ValueOperand NULL = new ValueOperand(5, 0);
    static final ValueOperand UNINITIALIZED_THIS = new ValueOperand(6, 0);

    private final int tag;
    private final int offset;

    /**
     * @param offset  for tag 8, the offset of the new instruction.
     */
    ValueOperand(int tag, int offset) {
        this.tag = tag;
        this.offset = offset;
    }

    @Override
    int tag() {
        return tag;
    }

    @Override
    int poolIndex(ConstantPool pool) {
        // The pool is never consulted: the offset fills the index slot, so the fixed kinds report
        // 0 and a new-site operand reports the offset of its instruction.
        return offset;
    }

    @Override
    Operand copy() {
        return this == TOP ? this : super.copy();
    }

    @Override
    boolean sameAs(Operand other) {
        // Identity is not required, so a copy made through super.copy still matches its source
        // while tag and offset agree; an operand of any other Operand subclass never matches.
        return other instanceof ValueOperand && ((ValueOperand) other).tag == tag
                && ((ValueOperand) other).offset == offset;
    }
}
