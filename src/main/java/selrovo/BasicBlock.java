/*
 * Splits a method's bytecode into blocks that a frame analysis can walk. makeBlocks marks block
 * starts in an array indexed by code offset and cuts the code at those marks. It then links each
 * block to its jump, fall-through and handler successors and counts the edges into each. The entry
 * frame comes from the method descriptor. Other blocks get frames through setFrame as an analysis
 * reaches them, and isReachable tells which ones it has reached.
 */
package selrovo;

import java.util.List;

/**
 * A run of code that is entered only at its start, with the types of its
 * entry frame once a path reaches it.
 */
class BasicBlock {

    /**
     * The code offset at which the block starts.
     */
    final int position;
    int length;
    /** How many jumps, fall-throughs and handler ranges lead into the block. */
    int incoming;
    /** Whether the block's last instruction never falls through. */
    boolean endsFlow;
    BasicBlock[] exits;
    BlockEdge handlers;

    /**
     * The number of stack entries in use in stackTypes, which is sized to max stack.
     */
    int stackTop;
    Operand[] stackTypes;
    int localCount;
    Operand[] localTypes;

    BasicBlock(int position) {
        this.position = position;
    }

    void setFrame(int stackTop, Operand[] stackTypes, int localCount, Operand[] localTypes) {
        this.stackTop = stackTop;
        this.stackTypes = stackTypes;
        this.localCount = localCount;
        this.localTypes = localTypes;
    }

    /**
     * Tells whether a path has reached the block, so that it has an entry frame.
     */
    boolean isReachable() {
        return stackTypes != null;
    }

    /**
     * Counts the locals up to the last one that is not top.
     */
    void trimLocals() {
        int count = localTypes.length;
        // A top that follows a wide long or double is its second slot, so trimming stops there
        // instead of cutting the pair.
        while (count > 0 && localTypes[count - 1].tag() == 0
                && !(count > 1 && localTypes[count - 2].isWide()))
            count--;
        localCount = count;
    }

    /**
     * Returns the descriptor of a method descriptor's return type.
     */
    static String returnTypeOf(String descriptor) {
        return descriptor.substring(descriptor.indexOf(')') + 1);
    }

    /**
     * Splits a method's code into blocks: at jump targets, after jumps,
     * switches, returns and throws, and at the ends of handler ranges and
     * the handlers.  Returns null for code that has no jumps and no handlers.
     *
     * @param withEntryFrame  whether to give the first block the frame the
     *                        descriptor and the static flag make.
     * @throws CodeException  for jsr, ret and unknown opcodes, which it cannot split.
     */
    static BasicBlock[] makeBlocks(MethodInfo method, CodeAttribute codeAttribute, boolean withEntryFrame)
            throws CodeException {
        byte[] code = codeAttribute.getCode();
        List<int[]> exceptions = codeAttribute.getExceptionTable();
        // One slot past the code lets a jump or handler range end at the code's length be marked
        // without a bounds check. No block is built there.
        BasicBlock[] at = new BasicBlock[code.length + 1];
        at[0] = new BasicBlock(0);
        boolean jumps = false;
        for (int pos = 0; pos < code.length; pos += InstructionReader.lengthOf(code, pos)) {
            int op = code[pos] & 0xff;
            // The rejected opcodes are jsr (168), ret (169), wide ret (196 followed by 169), and
            // anything from 201 up.
            if (op == 168 || op == 169 || op >= 201 || op == 196 && (code[pos + 1] & 0xff) == 169)
                throw new CodeException("jsr, ret or unknown opcode " + op + " at " + pos);
            int[] targets = InstructionReader.jumpTargets(code, pos);
            for (int target : targets)
                mark(at, target);
            // Ends of flow are goto, goto_w, the two switches, athrow and the returns. Each starts
            // a new block after itself, even when no jump targets that block.
            if (targets.length > 0 || endsFlow(op)) {
                jumps |= targets.length > 0;
                mark(at, pos + InstructionReader.lengthOf(code, pos));
            }
        }
        // Code with only returns or throws and no jumps or handlers is one straight run, so the
        // caller gets null.
        if (!jumps && exceptions.isEmpty())
            return null;
        // A handler's start, end and handler offsets all begin blocks, so a block never straddles
        // the edge of a protected range.
        for (int[] e : exceptions)
            for (int i = 0; i < 3; i++)
                mark(at, e[i]);
        int count = 0;
        // The count stops before code.length, so a mark made there for an end of range never
        // becomes a block.
        for (int pos = 0; pos < code.length; pos++)
            if (at[pos] != null)
                count++;
        BasicBlock[] blocks = new BasicBlock[count];
        // Walking backward, each block's length is the distance to the next block's start. The
        // last block runs to the end of the code.
        for (int pos = code.length - 1, end = code.length; pos >= 0; pos--)
            if (at[pos] != null) {
                at[pos].length = end - pos;
                blocks[--count] = at[pos];
                end = pos;
            }
        for (BasicBlock block : blocks)
            block.link(code, at, exceptions);
        if (withEntryFrame)
            blocks[0].setEntryFrame(method, codeAttribute);
        return blocks;
    }

    private static void mark(BasicBlock[] at, int pos) {
        if (at[pos] == null)
            at[pos] = new BasicBlock(pos);
    }

    private static boolean endsFlow(int op) {
        return op == 167 || op == 200 || op == 170 || op == 171 || op == 191 || op >= 172 && op <= 177;
    }

    private void link(byte[] code, BasicBlock[] at, List<int[]> exceptions) {
        int last = position;
        // Finds the offset of the block's last instruction, which decides its exits.
        for (int pos = position; pos < position + length; pos += InstructionReader.lengthOf(code, pos))
            last = pos;
        int op = code[last] & 0xff;
        int[] targets = InstructionReader.jumpTargets(code, last);
        endsFlow = endsFlow(op);
        int end = position + length;
        // Fall-through is added as the last exit unless the last instruction ends flow or the
        // block ends the code. A conditional jump thus has two exits, its target and the next
        // block.
        exits = new BasicBlock[targets.length + (endsFlow || end == code.length ? 0 : 1)];
        for (int i = 0; i < targets.length; i++)
            exits[i] = at[targets[i]];
        if (exits.length > targets.length)
            exits[targets.length] = at[end];
        for (BasicBlock exit : exits)
            exit.incoming++;
        // Walking the table backward while prepending keeps the handler chain in table order, the
        // order in which the JVM tries handlers.
        for (int i = exceptions.size() - 1; i >= 0; i--) {
            int[] e = exceptions.get(i);
            if (e[0] <= position && position < e[1]) {
                handlers = new BlockEdge(at[e[2]], e[3], handlers);
                at[e[2]].incoming++;
            }
        }
    }

    /**
     * Sets the frame the method starts with: this, then the parameters.
     */
    void setEntryFrame(MethodInfo method, CodeAttribute codeAttribute) {
        Operand[] locals = Operand.newArray(codeAttribute.getMaxLocals());
        int slot = 0;
        if (!method.isStatic()) {
            String thisClass = method.getConstantPool().getThisClassName();
            // In a constructor, this is uninitialized until the super call. Object has no super
            // call, so its constructor starts with an ordinary this.
            locals[slot++] = method.getName().equals("<init>") && !thisClass.equals("java.lang.Object")
                    ? ValueOperand.UNINITIALIZED_THIS : new NamedOperand(thisClass);
        }
        String descriptor = method.getDescriptor();
        // For (I[Ljava/lang/String;J)V on an instance method: slot 0 is this, 1 is int, 2 is
        // String[], and 3 is long, with slot 4 as its second half, so 5 locals are used.
        for (int i = 1; descriptor.charAt(i) != ')'; i++) {
            int start = i;
            while (descriptor.charAt(i) == '[')
                i++;
            if (descriptor.charAt(i) == 'L')
                i = descriptor.indexOf(';', i);
            char c = descriptor.charAt(start);
            // A class keeps its name without the L and the semicolon, while an array keeps its
            // whole descriptor. Boolean, byte, char and short all become INT.
            locals[slot++] = c == 'L' ? new NamedOperand(descriptor.substring(start + 1, i))
                    : c == '[' ? new NamedOperand(descriptor.substring(start, i + 1))
                    : c == 'J' ? ValueOperand.LONG : c == 'F' ? ValueOperand.FLOAT
                    : c == 'D' ? ValueOperand.DOUBLE : ValueOperand.INT;
            if (c == 'J' || c == 'D')
                slot++;
        }
        // The stack starts empty. trimLocals then drops unused top locals at the end, so an empty
        // descriptor on a static method leaves zero locals.
        setFrame(0, Operand.newArray(codeAttribute.getMaxStack()), slot, locals);
        trimLocals();
    }
}
