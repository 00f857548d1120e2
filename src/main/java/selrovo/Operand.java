/*
 * The verification type of a stack map slot. Subclasses supply the tag, the data and equality,
 * while copy and concrete let a block's entry frame hold a slot that gathers types from several
 * paths before it settles on one.
 */
package selrovo;

import java.util.Arrays;
import java.util.List;

/**
 * The type of a local or a stack slot in a stack map frame, with its
 * verification tag: 0 top, 1 int, 2 float, 3 double, 4 long, 5 null,
 * 6 uninitialized this, 7 a class (a constant pool entry), 8 an object
 * made by the new at an offset but not yet initialized.
 */
abstract class Operand {

    abstract int tag();

    /**
     * Returns the verification data: a class entry of the pool or an offset.
     */
    int poolIndex(ConstantPool pool) {
        // Tags without data, such as int or top, keep this default of 0.
        return 0;
    }

    /**
     * Tells whether this takes two slots (a long or a double).
     */
    boolean isWide() {
        int tag = tag();
        return tag == 3 || tag == 4;
    }

    /**
     * Returns what a block's entry frame keeps in this slot: a type that
     * other paths can still be merged into.
     */
    Operand copy() {
        return new MergeOperand(this);
    }

    /**
     * Returns the type this stands for now: itself, or what a merge settled on.
     */
    Operand concrete() {
        return this;
    }

    /**
     * Tells whether two slots hold the same type.
     */
    boolean matches(Operand other) {
        // Both sides are resolved first, so a merged slot is compared by the type it settled on.
        return concrete().sameAs(other.concrete());
    }

    abstract boolean sameAs(Operand other);

    /**
     * Settles the types merged into this slot through the class pool; the
     * operands settled are added to the list and counted.
     */
    int traverse(List list, int counter, ClassRepository classRepository) throws CompileException {
        return counter;
    }

    static Operand[] newArray(int length) {
        Operand[] operands = new Operand[length];
        // Every slot starts as top, so a slot that is never set is written as tag 0.
        Arrays.fill(operands, FrameBase.TOP);
        return operands;
    }
}
