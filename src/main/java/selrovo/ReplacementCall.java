/*
 * Emits the stored field access opcode with its u2 pool index and pushes the field's type.
 * Verifying only records that there are no arguments and pushes the same type.
 */
package selrovo;

/**
 * What <code>$proceed()</code> runs in place of a field read: the original
 * getfield (on $0) or getstatic.
 */
class ReplacementCall implements Check {

    final Artifact type;
    final int opcode;
    final int index;
    final int firstLocal;

    ReplacementCall(Artifact type, int opcode, int index, int firstLocal) {
        this.type = type;
        this.opcode = opcode;
        this.index = index;
        this.firstLocal = firstLocal;
    }

    @Override
    public void emitInstanceOf(VerifierFrame vState, CodeEmitter code, ModifierList args)
            throws NotFoundException {
        // Any argument at all is rejected before anything is emitted.
        if (vState.kindOf(args) != 0)
            throw new NotFoundException("$proceed takes no arguments here");
        // 180 is getfield, which needs the object, so $0 is loaded from firstLocal first.
        if (opcode == 180)
            code.loadObject(firstLocal);
        code.emit(opcode);
        code.emitShort(index);
        vState.push(type);
    }

    @Override
    public void verifyInstanceOf(VerifierState vState, ModifierList args) throws NotFoundException {
        vState.record(args, new int[0], new int[0], new String[0]);
        vState.push(type);
    }
}
