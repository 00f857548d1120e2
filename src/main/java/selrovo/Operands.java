/*
 * Computes the local slot numbers of $1 to $n from the first local and the argument types.
 */
package selrovo;

/**
 * Where the values an instruction takes are kept: $0 in the first local,
 * then $1 to $n in the locals after it (two for a long or a double).
 */
public class Operands {

    final int firstLocal;
    final Artifact[] types;

    Operands(int firstLocal, Artifact[] types) {
        this.firstLocal = firstLocal;
        this.types = types;
    }

    /**
     * Returns the local of $i, for i from 1; i = n + 1 gives the first free local.
     */
    int slotOf(int i) {
        // $1 sits right after $0, and a void type adds nothing. For firstLocal 2 with types long
        // then int, $1 is 3, $2 is 5 and $3 is 6.
        int slot = firstLocal + 1;
        for (int k = 0; k < i - 1; k++)
            slot += sizeOf(types[k]);
        return slot;
    }

    static int sizeOf(Artifact type) {
        return type == Artifact.LONG || type == Artifact.DOUBLE ? 2 : type == Artifact.VOID ? 0 : 1;
    }
}
