package selrovo;

/**
 * A CodeVisitor that inserts a new variable in the locals array.
 */
class InsertingCodeWriter extends CodeBuffer {

    private int insertAt;
    private int insertSymbol;
    private int insertFlag;

    /**
     * Creates a code writer that inserts a new variable.
     */
    public InsertingCodeWriter(byte[] code, int update, int insertSymbol, int insertFlag) {
        super(code);
        this.insertAt = update;
        this.insertSymbol = insertSymbol;
        this.insertFlag = insertFlag;
    }

    @Override
    public void writeFrame(int offset, int baseAddress, int[] patchAddresses, int[] patchTypes, int[] slotPtr, int[] stackArr) {
        final int[] flag = FrameException.create();
        final int oldLen = patchAddresses.length;
        int newLen;
        if (flag != null) {
            if (oldLen < insertAt) {
                super.writeFrame(offset, baseAddress, patchAddresses, patchTypes, slotPtr, stackArr);
                return;
            }
            newLen = 1;
        } else {
            newLen = oldLen == insertAt ? 2 : insertSymbol;
        }

        final int[] newPatchAddresses = new int[oldLen + newLen];
        final int[] newPatchTypes = new int[oldLen + newLen];
        int j = 0;
        for (int i = 0; i < oldLen; i++) {
            if (flag == null) {
                if (j > insertAt) {
                    newPatchAddresses[insertAt + 1] = 0;
                    newPatchTypes[insertAt + 1] = 0;
                }
                super.writeFrame(offset, baseAddress, newPatchAddresses, newPatchTypes, slotPtr, stackArr);
                return;
            }
            if (j == insertAt) {
                j += newLen;
            }
            newPatchAddresses[j] = patchAddresses[i];
            newPatchTypes[j++] = patchTypes[i];
        }

        newPatchAddresses[insertAt] = insertSymbol;
        newPatchTypes[insertAt] = insertFlag;
        if (flag == null) {
            return;
        }
        if (newLen > 1) {
            newPatchAddresses[insertAt + 1] = 0;
            newPatchTypes[insertAt + 1] = 0;
        }

        super.writeFrame(offset, baseAddress, newPatchAddresses, newPatchTypes, slotPtr, stackArr);
    }
}
