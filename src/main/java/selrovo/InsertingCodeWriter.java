/*
 * Rewrites full stack-map frames so their locals gain the variable given by insertTag and
 * insertData at index insertAt, with later locals moved up. The rebuilt arrays go to
 * CodeBuffer.fullFrame, which writes them together with the unchanged stack. Only fullFrame is
 * overridden, so CodeBuffer writes the other frame kinds as usual.
 */
package selrovo;

/**
 * A CodeVisitor that inserts a new variable in the locals array.
 */
class InsertingCodeWriter extends CodeBuffer {

    private int insertAt;
    private int insertTag;
    private int insertData;

    /**
     * Creates a code writer that inserts a new variable.
     */
    public InsertingCodeWriter(byte[] stackMapTable, int insertAt, int insertTag, int insertData) {
        super(stackMapTable);
        this.insertAt = insertAt;
        this.insertTag = insertTag;
        this.insertData = insertData;
    }

    @Override
    public void fullFrame(int position, int offsetDelta, int[] localTags, int[] localData, int[] stackTags, int[] stackData) {
        final int[] flag = FrameException.create();
        final int oldLen = localTags.length;
        int newLen;
        if (flag != null) {
            // A frame with fewer locals than insertAt is written unchanged. When insertAt equals
            // the number of locals, the new local is appended at the end.
            if (oldLen < insertAt) {
                super.fullFrame(position, offsetDelta, localTags, localData, stackTags, stackData);
                return;
            }
            newLen = 1;
        } else {
            newLen = oldLen == insertAt ? 2 : insertTag;
        }

        final int[] newLocalTags = new int[oldLen + newLen];
        final int[] newLocalData = new int[oldLen + newLen];
        int j = 0;
        for (int i = 0; i < oldLen; i++) {
            if (flag == null) {
                if (j > insertAt) {
                    newLocalTags[insertAt + 1] = 0;
                    newLocalData[insertAt + 1] = 0;
                }
                super.fullFrame(position, offsetDelta, newLocalTags, newLocalData, stackTags, stackData);
                return;
            }
            // With locals A, B, C and insertAt 1, the copy skips index 1 and yields A, _, B, C in
            // arrays of length 4. The gap is then filled with insertTag and insertData.
            if (j == insertAt) {
                j += newLen;
            }
            newLocalTags[j] = localTags[i];
            newLocalData[j++] = localData[i];
        }

        newLocalTags[insertAt] = insertTag;
        newLocalData[insertAt] = insertData;
        if (flag == null) {
            return;
        }
        if (newLen > 1) {
            newLocalTags[insertAt + 1] = 0;
            newLocalData[insertAt + 1] = 0;
        }

        super.fullFrame(position, offsetDelta, newLocalTags, newLocalData, stackTags, stackData);
    }
}
