package selrovo;

/**
 * A CodeVisitor that writes the frames it walks into an internal array.
 */
class CodeBuffer extends CodeVisitor {

    private ByteWriter buffer;

    /**
     * Creates a writer that copies the given StackMapTable bytes.
     */
    public CodeBuffer(byte[] stackMapTable) {
        super(stackMapTable);
        buffer = new ByteWriter(stackMapTable.length);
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
    public void sameFrame(int position, int offsetDelta) {
        buffer.write(offsetDelta);
    }

    /**
     * Maps the verification type's data using mapValue.
     */
    @Override
    public void sameLocals(int position, int offsetDelta, int tag, int data) {
        buffer.write(offsetDelta, tag, mapValue(tag, data));
    }

    @Override
    public void chopFrame(int position, int offsetDelta, int k) {
        buffer.write(offsetDelta, k);
    }

    @Override
    public void appendFrame(int position, int offsetDelta, int[] tags, int[] data) {
        buffer.write(offsetDelta, tags, mapArray(tags, data));
    }

    @Override
    public void fullFrame(int position, int offsetDelta, int[] localTags, int[] localData, int[] stackTags, int[] stackData) {
        buffer.write(offsetDelta, localTags, mapArray(localTags, localData),
                stackTags, mapArray(stackTags, stackData));
    }

    /**
     * A injection point to map a verification type's data.  This is not needed by all
     * subclasses, so we provide an default implementation.
     *
     * @param data the pool index or offset that the type holds.
     */
    protected int mapValue(int tag, int data) {
        return data;
    }

    /**
     * A injection point to map the values of an array.  This is not
     * needed by all subclasses, so we provide an default implementation.
     *
     * @return the mapped values.  This implementation returns data directly.
     */
    protected int[] mapArray(int[] tags, int[] data) {
        return data;
    }
}
