/*
 * Reads a method's bytecode one instruction at a time and edits it in place. next and lookAhead
 * step by lengthOf, which uses the table for fixed lengths and the switch operands for the rest;
 * jumpSlots and jumpTargets locate branch offsets. insertGap grows the code and relocates every
 * branch offset, exception range and debug table entry so they still point at the same
 * instructions. It also moves the reader's own position the same way.
 */
package selrovo;

/**
 * Walks the instructions of a code attribute and edits its bytes.
 */
public class InstructionReader {

    /** The length of each opcode's instruction; 0 where it varies. */
    private static final String LENGTHS = "1111111111111111232332222211111111111111111111111111112222211111111111"
            + "1111111111111111111111111111111111111111111111111111111111111131111111"
            + "11111111111113333333333333333200111111333333355323113311043355";

    private final CodeAttribute codeAttribute;
    /**
     * current is the instruction last returned by next; next is the one after it, and hasNext
     * compares next with the code length.
     */
    private int current;
    private int next;

    InstructionReader(CodeAttribute codeAttribute) {
        this.codeAttribute = codeAttribute;
    }

    public CodeAttribute codeAttribute() {
        return codeAttribute;
    }

    public boolean hasNext() {
        return next < codeAttribute.code.length;
    }

    /**
     * Moves to the next instruction and returns its position.
     */
    public int next() {
        current = next;
        next = current + lengthOf(codeAttribute.code, current);
        return current;
    }

    /**
     * Returns the position of the instruction after the one that next() returned.
     */
    public int lookAhead() {
        return next;
    }

    public int readByte(int pos) {
        return codeAttribute.code[pos] & 0xff;
    }

    public int readU2(int pos) {
        return ByteUtil.readU2(codeAttribute.code, pos);
    }

    public void writeByte(int value, int pos) {
        codeAttribute.code[pos] = (byte) value;
    }

    public void write16bit(int value, int pos) {
        ByteUtil.writeShort(value, codeAttribute.code, pos);
    }

    /**
     * Opens a gap of nop bytes at pos.  Branch offsets, switch padding, the
     * exception table and the line number and local variable tables are kept
     * right.  A branch to pos lands after the gap when
     * exclusive is true and at its start when it is false; ranges that start
     * or end at pos are moved the same way.  Where a switch follows the gap,
     * its length is rounded up to a multiple of four.
     */
    public LabelInfo insertGap(int pos, int length, boolean exclusive) {
        byte[] code = codeAttribute.code;
        // Only the first switch at or after pos needs checking, because a shift by a multiple of 4
        // keeps the padding of every later switch valid; e.g. a length of 5 becomes 8.
        for (int p = 0; p < code.length; p += lengthOf(code, p)) {
            int op = code[p] & 0xff;
            if (p >= pos && (op == 170 || op == 171)) {
                length = (length + 3) & ~3;
                break;
            }
        }
        byte[] newCode = new byte[code.length + length];
        System.arraycopy(code, 0, newCode, 0, pos);
        System.arraycopy(code, pos, newCode, pos + length, code.length - pos);
        // Offsets are relative to their own instruction, so both ends move: the old target is
        // moved, then the instruction's new position is subtracted. The walk follows the old code,
        // and each slot is written at its shifted place in newCode.
        for (int p = 0; p < code.length; p += lengthOf(code, p)) {
            int newP = p < pos ? p : p + length;
            int wide = slotWidth(code[p] & 0xff);
            for (int slot : jumpSlots(code, p)) {
                int target = p + (wide == 2 ? ByteUtil.readS2(code, slot) : ByteUtil.readInt(code, slot));
                int offset = moved(target, pos, length, exclusive) - newP;
                if (wide == 2)
                    ByteUtil.writeShort(offset, newCode, slot + newP - p);
                else
                    ByteUtil.writeInt(offset, newCode, slot + newP - p);
            }
        }
        // Start, end and handler are moved; the catch type at index 3 is not a position.
        for (int[] e : codeAttribute.exceptions)
            for (int i = 0; i < 3; i++)
                e[i] = moved(e[i], pos, length, exclusive);
        for (Object a : codeAttribute.getAttributes()) {
            Attribute attribute = (Attribute) a;
            String name = attribute.getName();
            // Entries are 4 bytes for line numbers and 10 for local variables; other attributes
            // get entry 0 and are left alone. at starts past the two-byte count.
            int entry = name.equals("LineNumberTable") ? 4
                    : name.equals("LocalVariableTable") || name.equals("LocalVariableTypeTable") ? 10 : 0;
            byte[] info = attribute.getInfo();
            for (int at = 2; entry > 0 && at < info.length; at += entry) {
                int start = ByteUtil.readU2(info, at);
                ByteUtil.writeShort(moved(start, pos, length, exclusive), info, at);
                // A local variable entry stores a length, so its end is moved too and the length
                // recomputed: start 10, length 5, with a gap of 4 at 12, gives start 10, length 9.
                if (entry == 10)
                    ByteUtil.writeShort(moved(start + ByteUtil.readU2(info, at + 2), pos, length, exclusive)
                            - moved(start, pos, length, exclusive), info, at + 2);
            }
        }
        codeAttribute.code = newCode;
        // When next equals pos it is not moved, so the following next() lands at the start of the
        // gap.
        current = moved(current, pos, length, exclusive);
        if (next > pos)
            next += length;
        return new LabelInfo(pos, length);
    }

    /**
     * Example with pos 20 and length 3: 25 becomes 28, 15 stays, and 20 becomes 23 only when
     * exclusive.
     */
    private static int moved(int address, int pos, int length, boolean exclusive) {
        return address > pos || (address == pos && exclusive) ? address + length : address;
    }

    /**
     * Returns the length of the instruction at pos.
     */
    static int lengthOf(byte[] code, int pos) {
        int op = code[pos] & 0xff;
        // Opcode 196 takes 6 bytes when followed by 132, and 4 otherwise.
        if (op == 196)
            return (code[pos + 1] & 0xff) == 132 ? 6 : 4;
        if (op == 170 || op == 171) {
            // Switch operands start at the next multiple of 4 after the opcode, e.g. 8 for pos 5.
            // Opcode 170 has 12 header bytes plus 4 per case; 171 has 8 plus 8 per pair. So 171
            // with 2 pairs at pos 5 takes 8 + 24 - 5 = 27 bytes.
            int count = jumpSlots(code, pos).length - 1;
            return ((pos + 4) & ~3) + (op == 170 ? 12 + 4 * count : 8 + 8 * count) - pos;
        }
        return LENGTHS.charAt(op) - '0';
    }

    /**
     * Returns the positions of the branch offsets of the instruction at pos:
     * the default offset first for a switch; none for other instructions.
     */
    static int[] jumpSlots(byte[] code, int pos) {
        int op = code[pos] & 0xff;
        // These opcodes carry one offset, right after the opcode byte.
        if (op >= 153 && op <= 168 || op >= 198 && op <= 201)
            return new int[] {pos + 1};
        if (op != 170 && op != 171)
            return new int[0];
        int aligned = (pos + 4) & ~3;
        // Opcode 170 reads low and high and has high - low + 1 offsets after them. Opcode 171
        // reads a pair count, and each of its offsets is the second word of a pair.
        int count = op == 170 ? ByteUtil.readInt(code, aligned + 8) - ByteUtil.readInt(code, aligned + 4) + 1
                : ByteUtil.readInt(code, aligned + 4);
        int[] slots = new int[count + 1];
        slots[0] = aligned;
        for (int i = 1; i <= count; i++)
            slots[i] = op == 170 ? aligned + 8 + 4 * i : aligned + 4 + 8 * i;
        return slots;
    }

    /**
     * Returns the byte width of the branch offsets of an opcode.
     */
    static int slotWidth(int op) {
        return op == 200 || op == 201 || op == 170 || op == 171 ? 4 : 2;
    }

    /**
     * Returns the targets of the branch or switch at pos.
     */
    static int[] jumpTargets(byte[] code, int pos) {
        // Slot positions are overwritten in place with targets, counted from pos with signed
        // offsets. For a switch the default target comes first; a non-branch gives an empty array.
        int[] slots = jumpSlots(code, pos);
        int wide = slotWidth(code[pos] & 0xff);
        for (int i = 0; i < slots.length; i++)
            slots[i] = pos + (wide == 2 ? ByteUtil.readS2(code, slots[i]) : ByteUtil.readInt(code, slots[i]));
        return slots;
    }
}
