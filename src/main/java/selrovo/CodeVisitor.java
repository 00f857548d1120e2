/*
 * Parses the frames of a StackMapTable in one pass. finish reads the u2 frame count, then decodes
 * each frame's type byte into its JVM frame form. It reads the frame's offset delta and
 * verification types and calls the matching hook with the offset where the frame starts. The hooks
 * here do nothing, so a subclass overrides the ones it needs. cursor is the only state, and finish
 * resets it to 0, so a visitor can be run again.
 */
package selrovo;

/**
 * Walks the bytes of a StackMapTable attribute frame by frame and calls a
 * hook for each frame form; the position is where the frame starts.
 */
class CodeVisitor {

    private final byte[] data;
    private int cursor;

    CodeVisitor(byte[] data) {
        this.data = data;
    }

    /**
     * Reads every frame.
     *
     * @throws FrameException if the table is cut off or has an unknown frame type.
     */
    public void finish() throws FrameException {
        try {
            cursor = 0;
            for (int n = readU2(); n > 0; n--) {
                int position = cursor;
                int type = data[cursor++] & 0xff;
                // Types 0 to 63 are same frames whose offset delta is the type itself. Types 64 to
                // 127 carry one stack item with delta type - 64, so type 70 gives delta 6.
                if (type < 64) {
                    sameFrame(position, type);
                } else if (type < 128) {
                    int tag = data[cursor++] & 0xff;
                    sameLocals(position, type - 64, tag, readData(tag));
                } else if (type < 247) {
                    // Types 128 to 246 are reserved by the class-file format.
                    throw new FrameException("bad frame type " + type + " at " + position);
                } else {
                    int offsetDelta = readU2();
                    if (type == 247) {
                        int tag = data[cursor++] & 0xff;
                        sameLocals(position, offsetDelta, tag, readData(tag));
                    } else if (type < 251) {
                        // Chop types 248 to 250 drop 3 down to 1 locals: 251 - 248 gives 3.
                        chopFrame(position, offsetDelta, 251 - type);
                    } else if (type == 251) {
                        sameFrame(position, offsetDelta);
                    } else if (type < 255) {
                        // Append types 252 to 254 add 1 to 3 locals.
                        int[][] types = readTypes(type - 251);
                        appendFrame(position, offsetDelta, types[0], types[1]);
                    } else {
                        int[][] locals = readTypes(readU2());
                        int[][] stack = readTypes(readU2());
                        fullFrame(position, offsetDelta, locals[0], locals[1], stack[0], stack[1]);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Any read past the end of data ends up here, reported with the cursor at that point.
            throw new FrameException("stack map table cut off at " + cursor);
        }
    }

    private int readU2() {
        int value = ByteUtil.readU2(data, cursor);
        cursor += 2;
        return value;
    }

    private int readData(int tag) {
        // Only Object (7) and Uninitialized (8) carry a u2, a class index or a code offset; the
        // other tags have no data and read as 0.
        return tag == 7 || tag == 8 ? readU2() : 0;
    }

    /**
     * Reads count verification types: their tags, then their data.
     */
    private int[][] readTypes(int count) {
        int[][] types = new int[2][count];
        for (int i = 0; i < count; i++) {
            types[0][i] = data[cursor++] & 0xff;
            types[1][i] = readData(types[0][i]);
        }
        return types;
    }

    /** A same frame or same_frame_extended. */
    public void sameFrame(int position, int offsetDelta) {
    }

    /** A same_locals_1_stack_item frame or its extended form. */
    public void sameLocals(int position, int offsetDelta, int tag, int data) {
    }

    /** A chop frame that drops k locals. */
    public void chopFrame(int position, int offsetDelta, int k) {
    }

    /** An append frame. */
    public void appendFrame(int position, int offsetDelta, int[] tags, int[] data) {
    }

    /** A full frame. */
    public void fullFrame(int position, int offsetDelta, int[] localTags, int[] localData,
                           int[] stackTags, int[] stackData) {
    }
}
