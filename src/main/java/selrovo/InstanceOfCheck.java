package selrovo;

/**
 * Checks if the first operand is of a specific type.
 */
class InstanceOfCheck implements Check {

    int typeIndex;

    /**
     * Creates a new check.
     *
     * @param typeIndex the constant pool index of the type wanted.
     */
    InstanceOfCheck(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    @Override
    public void emitInstanceOf(VerifierFrame vState, CodeEmitter code, ModifierList args)
            throws NotFoundException {
        if (BaseInstruction.attributes() == null)
            if (vState.kindOf(args) != 1)
                throw new NotFoundException(errorMessage);
        vState.record(args, new int[1], new int[1], new String[1]);
        // instanceof
        code.emit(193);
        code.emitShort(typeIndex);
        vState.push(Artifact.INT);
    }

    @Override
    public void verifyInstanceOf(VerifierState vState, ModifierList args)
            throws NotFoundException {
        vState.record(args, new int[1], new int[1], new String[1]);
        vState.push(Artifact.INT);
    }

    private static final String errorMessage;

    static {
        char[] cs = "".toCharArray();
        int i = 0;
        // every char is xored with a key that repeats after seven positions
        while (i < cs.length) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 47;
                    break;
                case 5:
                    key = 98;
                    break;
                default:
                    key = 114;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (77 ^ key));
            i++;
        }
        errorMessage = new String(cs).intern();
    }
}
