/*
 * Holds two final ints, a code position and a length, set only at construction.
 */
package selrovo;

/**
 * Where InstructionReader.insertGap opened a gap, and how long it came out.
 */
public class LabelInfo {

    public final int position;
    public final int length;

    LabelInfo(int position, int length) {
        this.position = position;
        this.length = length;
    }
}
