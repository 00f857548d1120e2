/*
 * Encodes a StackMapTable frame by frame, picking the compact frame form from the arguments and
 * counting the frames as it goes. The count is written in front of the frames when the bytes are
 * taken.
 */
package selrovo;

/**
 * Writes the frames of a StackMapTable in its five forms, and counts them.
 */
class ByteWriter {

    private final StackMapBuilder frames;
    private int count;

    ByteWriter(int size) {
        frames = new StackMapBuilder(size);
    }

    /**
     * A same frame (same_frame_extended for an offset delta from 64).
     */
    void write(int offsetDelta) {
        // Deltas 0 to 63 fit in the frame type itself. Larger ones use type 251 with a two-byte
        // delta.
        start(offsetDelta < 64 ? offsetDelta : 251, offsetDelta);
    }

    /**
     * A chop frame that drops the last k locals.
     */
    void write(int offsetDelta, int k) {
        // k must be 1 to 3, giving types 250 down to 248.
        start(251 - k, offsetDelta);
    }

    /**
     * A same_locals_1_stack_item frame (or its extended form).
     */
    void write(int offsetDelta, int tag, int data) {
        // A delta of 5 gives type 69. From 64 on, type 247 carries the delta separately.
        start(offsetDelta < 64 ? 64 + offsetDelta : 247, offsetDelta);
        frames.writeEntry(tag, data);
    }

    /**
     * An append frame that adds the locals.
     */
    void write(int offsetDelta, int[] tags, int[] data) {
        // One to three locals give types 252 to 254.
        start(251 + tags.length, offsetDelta);
        writeTypes(tags, data);
    }

    /**
     * A full frame.
     */
    void write(int offsetDelta, int[] localTags, int[] localData, int[] stackTags, int[] stackData) {
        start(255, offsetDelta);
        frames.writeU2(localTags.length);
        writeTypes(localTags, localData);
        frames.writeU2(stackTags.length);
        writeTypes(stackTags, stackData);
    }

    private void start(int frameType, int offsetDelta) {
        count++;
        frames.writeByte(frameType);
        // Only the extended forms, from 247 up, carry the delta as a separate two-byte field.
        if (frameType >= 247)
            frames.writeU2(offsetDelta);
    }

    private void writeTypes(int[] tags, int[] data) {
        for (int i = 0; i < tags.length; i++)
            frames.writeEntry(tags[i], data[i]);
    }

    /**
     * Returns the attribute's bytes: the frame count, then the frames.
     */
    byte[] toByteArray() {
        byte[] body = frames.toByteArray();
        byte[] bytes = new byte[body.length + 2];
        ByteUtil.writeShort(count, bytes, 0);
        System.arraycopy(body, 0, bytes, 2, body.length);
        return bytes;
    }

    CodeResult finish(ConstantPool pool) {
        return new CodeResult(pool, toByteArray());
    }
}
