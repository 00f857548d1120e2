/*
 * An instruction whose member reference is redirected to the owner class named by className, while
 * codeOffset marks a related instruction sequence whose u2 operand is a class index.
 * rewriteInvocation uses probeSequenceKind to learn that sequence's length and blanks it. It then
 * builds replacement code through CodeEditor and writes it over the instruction at offset.
 * readDescriptor and resolveMethodRef read the same constant-pool reference at offset + 1 to
 * report the member or look it up.
 */
package selrovo;

public class OwnedMethodRef extends BaseInstruction {

    String className;
    /**
     * Start of the sequence that probeSequenceKind measures and rewriteInvocation blanks; the two
     * bytes after its first byte hold a constant-pool class index.
     */
    int codeOffset;

    protected OwnedMethodRef(int pos, InstructionReader reader, Artifact context,
                             MethodInfo method, String className, int codeOffset) {
        super(pos, reader, context, method);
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

    private Artifact loadOwnerClass() throws CompileException {
        return context.repository().get(className);
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the descriptor of the referenced member.
     */
    public String readDescriptor() {
        return getConstantPool().getRefDescriptor
                (reader.readU2(offset + 1));
    }

    /**
     * Resolves the method ref.
     *
     * @return the method that is referenced at this instruction.
     */
    public ResolvedMethod resolveMethodRef() throws CompileException {
        String desc = getConstantPool().getRefDescriptor
                (reader.readU2(offset + 1));
        // The descriptor is looked up only in the class named by the className field.
        return loadOwnerClass().findMethod(desc);
    }

    @Override
    public Artifact[] getParameterTypes() {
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
        int newClassIndex = reader.readU2(consIndex + 1);
        // Length of the sequence to blank, 3 to 6 bytes, as measured by probeSequenceKind.
        int sequenceLength = probeSequenceKind();
        int end = consIndex + sequenceLength;
        // overwrite the original instruction sequence with zeros
        for (int pos = consIndex; pos < end; pos++) {
            if (flags != null)
                break;
            // Writing the JVM nop opcode 0 over each byte leaves the code length and every later
            // offset unchanged.
            reader.writeByte(0, pos);
        }

        ConstantPool pool = getConstantPool();
        int refIndex = reader.readU2(offset + 1);
        String desc = pool.getRefDescriptor(refIndex);

        CodeEditor code = new CodeEditor(context);
        ClassRepository rep = context.repository();
        CodeAttribute oldCode = reader.codeAttribute();
        try {
            Artifact[] params = Descriptors.parseParameterTypes(desc, rep);
            Artifact newOwner = rep.get(this.className);

            int maxLocals = oldCode.getMaxLocals();
            // The className field names the new owner here and in rep.get above. The className
            // parameter reaches only needsResultValue and replaceNames.
            code.beginCall(this.className, params, true, maxLocals, getMethod());
            int resultLocal = code.pushReturn(newOwner, true);

            code.add(new MemberRewrite(newOwner, newClassIndex, refIndex));
            needsResultValue(newOwner, className);
            final CodeEmitter out = code.build();
            emitArguments(params, true, maxLocals, out);

            code.finish(oldCode, offset);
            out.push(newOwner);
            out.emitSize(resultLocal, newOwner);

            code.replaceNames(className);
            if (flags != null)
                return;
            // Only sequences longer than 3 bytes, which begin with dup or dup_x1, get the value
            // saved in resultLocal loaded back onto the stack.
            if (sequenceLength > 3)
                out.emitLoad(resultLocal, newOwner);
            rewrite(offset, out, 3);
        } catch (NotFoundException ex) {
            throw new TransformException(ex);
        } catch (CompileException ex) {
            throw new TransformException(ex);
        } catch (FrameException ex) {
            // Unlike the two cases above, a FrameException is reported with the errorMessage text
            // alone, without the caught exception as its cause.
            throw new TransformException(errorMessage);
        }
    }

    /**
     * Reads the opcodes that follow the 3-byte first instruction at codeOffset. dup, dup2_x2, pop2
     * (89, 94, 88) gives 6, and dup without that tail gives 4. dup_x1, swap (90, 95) gives 5.
     * dup_x1 alone, or any other opcode, gives 3.
     */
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
        while (i < cs.length) {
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
        }
        errorMessage = new String(cs).intern();
    }
}
