package selrovo;

public class OwnedMethodRef extends BaseInstruction {

    String className;
    int codeOffset;

    protected OwnedMethodRef(int line, InstructionReader in, Type user,
                             MethodInfo method, String className, int codeOffset) {
        super(line, in, user, method);
        this.className = className;
        this.codeOffset = codeOffset;
    }

    @Override
    public InstructionTarget getTarget() {
        return super.getTarget();
    }

    @Override
    public int getSize() {
        return super.getSize();
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }

    private Type loadOwnerClass() throws CompileException {
        return context.repository().findClass(className);
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the descriptor of the referenced member.
     */
    public String readDescriptor() {
        return getConstantPool().getRefDescriptor
                (reader.readIndex(instructionOffset + 1));
    }

    /**
     * Resolves the method ref.
     *
     * @return the method that is referenced at this instruction.
     */
    public ResolvedMethod resolveMethodRef() throws CompileException {
        String desc = getConstantPool().getRefDescriptor
                (reader.readIndex(instructionOffset + 1));
        return loadOwnerClass().findMethod(desc);
    }

    @Override
    public Type[] getParameterTypes() {
        return super.getParameterTypes();
    }

    /**
     * Rewrites an invocation so that it targets the class set in this
     * reference.
     *
     * @param className the name passed on to the rewritten code.
     */
    @Override
    public void rewriteInvocation(String className) throws TransformException {
        context.prepare();
        Attribute[] flags = BaseInstruction.attributes();
        int consIndex = codeOffset;
        int newClassIndex = reader.readIndex(consIndex + 1);
        int wideOffset = probeSequenceKind();
        int end = consIndex + wideOffset;
        // overwrite the original instruction sequence with zeros
        for (int pos = consIndex; pos < end; pos++) {
            if (flags != null)
                break;
            reader.putByte(0, pos);
        }

        ConstantPool cOwner = getConstantPool();
        int refIndex = reader.readIndex(instructionOffset + 1);
        String desc = cOwner.getRefDescriptor(refIndex);

        CodeBuilder code = new CodeBuilder(context);
        ClassRepository rep = context.repository();
        CodeAttribute oldCode = reader.codeAttribute();
        try {
            Type[] params = Descriptors.getArgumentTypes(desc, rep);
            Type newOwner = rep.findClass(this.className);

            int maxLocals = oldCode.maxLocals();
            code.start(this.className, params, true, maxLocals, getMethod());
            int newRefIndex = code.index(newOwner, true);

            code.addRewrite(new MemberRewrite(newOwner, newClassIndex, refIndex));
            renameOwner(newOwner, className);
            final CodeEmitter out = code.emitter();
            emitArguments(params, true, maxLocals, out);

            code.rewrite(oldCode, instructionOffset);
            out.emitClass(newOwner);
            out.emitRef(newRefIndex, newOwner);

            code.finish(className);
            if (flags != null)
                return;
            if (wideOffset > 3)
                out.emitWide(newRefIndex);
            emitAt(instructionOffset, out, 3);
        } catch (NotFoundException ex) {
            throw new TransformException(ex);
        } catch (CompileException ex) {
            throw new TransformException(ex);
        } catch (FrameException ex) {
            throw new TransformException(errorMessage);
        }
    }

    private int probeSequenceKind() throws TransformException {
        int instruction = reader.readByte(codeOffset + 3);
        if (instruction == 89)
            if (reader.readByte(codeOffset + 4) != 94)
                return 4;
            else if (reader.readByte(codeOffset + 5) != 88) return 4;
            else return 6;
        if (instruction == 90) if (reader.readByte(codeOffset + 4) != 95)
            return 3;
        else return 5;
        return 3;
    }

    private static final String errorMessage;

    static {
        char[] cs = "".toCharArray();
        int i = 0;
        // every char is xored with a key that repeats after seven positions
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 83;
                    break;
                case 4:
                    key = 58;
                    break;
                case 5:
                    key = 89;
                    break;
                default:
                    key = 19;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (82 ^ key));
            i++;
        } while (i < cs.length);
        errorMessage = new String(cs).intern();
    }
}
