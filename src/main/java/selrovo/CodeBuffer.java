package selrovo;

/**
 * A CodeVisitor that writes the code into an internal array.
 */
class CodeBuffer extends CodeVisitor {

    private ByteWriter buffer;

    /**
     * Creates a code buffer with given estimated size as assembler.
     */
    public CodeBuffer(byte[] hint) {
        super(hint);
        buffer = new ByteWriter(hint.length);
    }

    /**
     * Writes the code to an internal buffer.
     *
     * @return the now modified byte array.
     * @exception FrameException if the code could not be finished.
     */
    public byte[] toByteArray() throws FrameException {
        finish();
        return buffer.toByteArray();
    }

    @Override
    public void writeValue(int position, int length) {
        buffer.write(length);
    }

    /**
     * Maps the reference index using mapValue.
     */
    @Override
    public void writeCall(int position, int opc, int operand1, int refIndex) {
        buffer.write(opc, operand1, mapValue(operand1, refIndex));
    }

    @Override
    public void writePair(int begin, int opc, int imm2) {
        buffer.write(opc, imm2);
    }

    @Override
    public void writeArrays(int offset, int insn, int[] operands, int[] types) {
        buffer.write(insn, operands, mapArray(operands, types));
    }

    @Override
    public void writeFrame(int offset, int baseAddress, int[] patchAddresses, int[] patchTypes, int[] slotPtr, int[] stackArr) {
        buffer.write(baseAddress, patchAddresses, mapArray(patchAddresses, patchTypes),
                slotPtr, mapArray(slotPtr, stackArr));
    }

    /**
     * A injection point to map ref indices.  This is not needed by all
     * subclasses, so we provide an default implementation.
     *
     * @param ref the ref index of the original instruction.
     */
    protected int mapValue(int pos, int ref) {
        return ref;
    }

    /**
     * A injection point to map the values of an array.  This is not
     * needed by all subclasses, so we provide an default implementation.
     *
     * @return the mapped values.  This implementation returns operand directly.
     */
    protected int[] mapArray(int[] localRef, int[] operand) {
        return operand;
    }
}
