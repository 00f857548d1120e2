/*
 * Pairs a method with a code offset; both are final and set only at construction.
 */
package selrovo;

/**
 * Where an instruction stands: its method and its offset in the code.
 */
public class InstructionTarget {

    public final MethodInfo method;
    public final int offset;

    InstructionTarget(MethodInfo method, int offset) {
        this.method = method;
        this.offset = offset;
    }
}
