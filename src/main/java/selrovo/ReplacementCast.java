/*
 * Reuses the stored field access, but takes one argument: it checks for exactly one value, emits
 * the access and pushes void as the result.
 */
package selrovo;

/**
 * What <code>$proceed(value)</code> runs in place of a field write: the
 * original putfield (on $0) or putstatic of the value.
 */
class ReplacementCast extends ReplacementCall {

    ReplacementCast(Artifact type, int opcode, int index, int firstLocal) {
        super(type, opcode, index, firstLocal);
    }

    @Override
    public void emitInstanceOf(VerifierFrame vState, CodeEmitter code, ModifierList args)
            throws NotFoundException {
        if (vState.kindOf(args) != 1)
            throw new NotFoundException("$proceed takes the value of " + type.getName() + " here");
        // 181 is putfield. $0 is loaded before record handles the value, which matches putfield's
        // operand order of object first, then value.
        if (opcode == 181)
            code.loadObject(firstLocal);
        vState.record(args, new int[1], new int[1], new String[1]);
        code.emit(opcode);
        code.emitShort(index);
        // Void is pushed because a field write leaves no value.
        vState.push(Artifact.VOID);
    }

    @Override
    public void verifyInstanceOf(VerifierState vState, ModifierList args) throws NotFoundException {
        vState.record(args, new int[1], new int[1], new String[1]);
        vState.push(Artifact.VOID);
    }
}
