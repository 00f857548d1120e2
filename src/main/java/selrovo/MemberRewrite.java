/*
 * Emits or checks the object creation that $proceed stands for, from the pool indices of the class
 * and the constructor and the type it leaves on the stack.
 */
package selrovo;

/**
 * What <code>$proceed(args)</code> runs in place of an object creation: the
 * original new, dup and constructor call with the arguments.
 */
class MemberRewrite implements Check {

    private final Artifact type;
    private final int classIndex;
    private final int methodIndex;

    MemberRewrite(Artifact type, int classIndex, int methodIndex) {
        this.type = type;
        this.classIndex = classIndex;
        this.methodIndex = methodIndex;
    }

    @Override
    public void emitInstanceOf(VerifierFrame vState, CodeEmitter code, ModifierList args)
            throws NotFoundException {
        // The call is refused unless the argument count matches the constructor descriptor's
        // count.
        int count = Descriptors.countArguments(code.getConstantPool().getMemberDescriptor(methodIndex));
        if (vState.kindOf(args) != count)
            throw new NotFoundException("$proceed takes " + count + " arguments here");
        code.emit(187);
        code.emitShort(classIndex);
        // The constructor call consumes one reference together with the arguments; the duplicate
        // is what remains, recorded below as type.
        code.emit(89);
        vState.record(args, new int[count], new int[count], new String[count]);
        code.emit(183);
        code.emitShort(methodIndex);
        vState.push(type);
    }

    @Override
    public void verifyInstanceOf(VerifierState vState, ModifierList args) throws NotFoundException {
        // The verifying path records the arguments with empty arrays and pushes the same result
        // type as the emitting path.
        vState.record(args, new int[0], new int[0], new String[0]);
        vState.push(type);
    }
}
