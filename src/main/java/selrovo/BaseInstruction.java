/*
 * Lets the instruction at one offset be replaced by compiled statement code. The subclass reads
 * the instruction through the shared InstructionReader and calls emitArguments to store the
 * operands into fresh locals. It compiles the statement into a CodeEmitter, then calls rewrite to
 * splice those bytes over the instruction. emitArguments must come first: it records the Operands
 * layout and the number of stack slots taken. rewrite relies on that count to trace the new code's
 * stack use and to raise the method's max stack by only the extra depth.
 */
package selrovo;

/**
 * An instruction of a method that can be replaced with a statement.  The
 * values it takes off the stack are stored into fresh locals, the statement
 * is compiled, and its code is put in the instruction's place.
 */
public abstract class BaseInstruction {

    private static final Attribute[] ATTRIBUTES = null;

    protected int offset;
    protected InstructionReader reader;
    protected Artifact context;
    private final MethodInfo method;
    private Operands operands;
    /** The stack slots that emitArguments stored away. */
    private int taken;

    /**
     * @param pos      the offset of the instruction.
     * @param reader   the iterator over the method's code.
     * @param context  the class whose method it is.
     */
    protected BaseInstruction(int pos, InstructionReader reader, Artifact context, MethodInfo method) {
        this.offset = pos;
        this.reader = reader;
        this.context = context;
        this.method = method;
    }

    /**
     * The guard read by OwnedMethodRef and InstanceOfCheck.
     */
    static Attribute[] attributes() {
        return ATTRIBUTES;
    }

    /**
     * Replaces the instruction with the statement.
     */
    public void execute(String statement) throws TransformException {
        rewriteInvocation(statement);
    }

    /**
     * Replaces the instruction with the statement.
     */
    public void rewriteInvocation(String statement) throws TransformException {
        execute(statement);
    }

    public MethodInfo getMethod() {
        return method;
    }

    public ConstantPool getConstantPool() {
        return method.getConstantPool();
    }

    public InstructionTarget getTarget() {
        return new InstructionTarget(method, offset);
    }

    /**
     * Returns the length of the instruction.
     */
    public int getSize() {
        return InstructionReader.lengthOf(reader.codeAttribute().getCode(), offset);
    }

    /**
     * Returns the name of the member that the instruction refers to.
     */
    public String getInstructionName() {
        // The operand after the opcode is a two-byte constant pool index, which names the field or
        // method the instruction uses.
        return getConstantPool().getRefName(reader.readU2(offset + 1));
    }

    public String getDescription() {
        return getInstructionName() + " in " + method.getName() + method.getDescriptor() + " at " + offset;
    }

    /**
     * Returns the number of locals of the method's code.
     */
    public int getRegisterCount() {
        return reader.codeAttribute().getMaxLocals();
    }

    /**
     * Returns the types of the values the instruction takes besides the
     * object it works on, or null when a class among them is not found.
     */
    public Artifact[] getParameterTypes() {
        String descriptor = getConstantPool().getRefDescriptor(reader.readU2(offset + 1));
        int opcode = reader.readByte(offset);
        try {
            // A method descriptor means an invoke, whose parameter types are exactly the values
            // taken besides the object.
            if (descriptor.charAt(0) == '(')
                return Descriptors.parseParameterTypes(descriptor, context.repository());
            // Of the field instructions, only opcodes 179 and 181, putstatic and putfield, take a
            // value, the field's type. A field read takes nothing besides the object.
            return opcode == 179 || opcode == 181
                    ? new Artifact[] {Descriptors.resolveType(descriptor, context.repository())} : new Artifact[0];
        } catch (CompileException e) {
            return null;
        }
    }

    /**
     * Returns where emitArguments stored the values, or null before it ran.
     */
    public Operands getOperands() {
        return operands;
    }

    /**
     * Tells whether the statement uses the result, $_.
     */
    protected boolean needsResultValue(Artifact type, String statement) {
        // Any occurrence of $_ in the text counts, and the type is not consulted.
        return statement.contains("$_");
    }

    /**
     * Emits the stores of the values on the stack into $n ... $1, then of
     * the object into $0 unless the instruction is static.
     */
    protected void emitArguments(Artifact[] params, boolean isStatic, int firstLocal, CodeEmitter out) {
        operands = new Operands(firstLocal, params);
        // The span from firstLocal to the slot after the last value, less the $0 slot when static,
        // is the number of stack slots the stores pop. rewrite starts its trace at this depth.
        taken = operands.slotOf(params.length + 1) - firstLocal - (isStatic ? 1 : 0);
        // Stores go from the last value down because the last argument is on top of the stack, so
        // each store pops the value meant for its local.
        for (int i = params.length; i > 0; i--)
            out.emitSize(operands.slotOf(i), params[i - 1]);
        // The object sits below all the values, so it is stored last, after the stack above it has
        // been emptied.
        if (!isStatic)
            out.emitSize(firstLocal);
    }

    /**
     * Puts the emitted code in place of the length bytes at pos, and raises
     * max stack by what the code needs beyond the values it took.
     */
    protected void rewrite(int pos, CodeEmitter out, int length) throws FrameException {
        byte[] bytes = out.toByteArray();
        CodeAttribute code = reader.codeAttribute();
        // Every instruction is at least one byte and pushes at most two slots, so the trace cannot
        // grow past taken plus twice the code length. The extra two give further headroom.
        FrameBase tracer = new FrameBase(context.repository(), getConstantPool(), taken + 2 * bytes.length + 2,
                code.getMaxLocals(), "V");
        // The emitted code starts with the stored-away values on the stack, so the trace starts at
        // that depth and not at zero.
        tracer.stackSize = taken;
        int peak = taken;
        // peak is taken after each traced opcode, so it holds the deepest stack the new code
        // reaches.
        for (int p = 0; p < bytes.length; peak = Math.max(peak, tracer.stackSize))
            p += tracer.traceOpcode(p, bytes);
        int room = length;
        // Longer code needs the gap widened first. The length of what insertGap returns is added
        // to room, so every byte of the widened span is written.
        if (bytes.length > length)
            room += reader.insertGap(pos, bytes.length - length, false).length;
        // Bytes beyond the emitted code are set to 0, the nop opcode, so shorter code leaves no
        // stray bytes of the old instruction.
        for (int i = 0; i < room; i++)
            reader.writeByte(i < bytes.length ? bytes[i] : 0, pos + i);
        // Only the depth beyond the values taken is added. If taken is 2 and peak 5, max stack
        // grows by 3, and it never shrinks since peak is at least taken.
        code.setMaxStack(code.getMaxStack() + peak - taken);
    }
}
