/*
 * Lets a statement replace one instanceof instruction. execute compiles the statement around a
 * call whose $proceed reruns the original test, then overwrites the three-byte instruction with
 * the result.
 */
package selrovo;

/**
 * An instanceof instruction: $1 is the object tested, $_ the result, and
 * <code>$proceed</code> runs the test.
 */
public class InstanceOfExpression extends BaseInstruction {

    protected InstanceOfExpression(int pos, InstructionReader reader, Artifact context, MethodInfo method) {
        super(pos, reader, context, method);
    }

    /**
     * Returns the name of the class tested for.
     */
    @Override
    public String getInstructionName() {
        // The class index is the two bytes right after the opcode.
        return getConstantPool().getClassName(reader.readU2(offset + 1));
    }

    @Override
    public Artifact[] getParameterTypes() {
        try {
            return tested();
        } catch (CompileException e) {
            // A failed lookup of Object yields null rather than an exception.
            return null;
        }
    }

    /**
     * The type of the one value the instruction takes.
     */
    private Artifact[] tested() throws CompileException {
        return new Artifact[] {context.repository().get("java.lang.Object")};
    }

    @Override
    public void execute(String statement) throws TransformException {
        context.prepare();
        int typeIndex = reader.readU2(offset + 1);
        CodeEditor editor = new CodeEditor(context);
        CodeAttribute code = reader.codeAttribute();
        try {
            Artifact[] params = tested();
            int localSize = code.getMaxLocals();
            // The current max locals is passed as the first local the inserted code may use.
            editor.beginCall(getInstructionName(), params, false, localSize, getMethod());
            // Reserves the boolean local that carries the result; it is loaded last, so the stack
            // ends as the original instruction left it.
            int result = editor.pushReturn(Artifact.BOOLEAN, true);
            // The check reuses the original class index, so $proceed tests the same class.
            editor.add(new InstanceOfCheck(typeIndex));
            CodeEmitter builder = editor.build();
            emitArguments(params, true, localSize, builder);
            editor.finish(code, offset);
            builder.push(Artifact.BOOLEAN);
            builder.emitSize(result, Artifact.BOOLEAN);
            editor.replaceNames(statement);
            builder.emitLoad(result, Artifact.BOOLEAN);
            // 3 is the instruction's length: the opcode plus its two-byte index.
            rewrite(offset, builder, 3);
        } catch (NotFoundException e) {
            throw new TransformException(e);
        } catch (CompileException e) {
            throw new TransformException(e);
        } catch (FrameException e) {
            throw new TransformException(e);
        }
    }
}
