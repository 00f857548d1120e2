/*
 * Gathers what a replacement statement needs before it is compiled. beginCall records the target
 * class and the parameter locals, and makes a CodeEmitter on the edited method's constant pool.
 * pushReturn places the result local after the parameters, and the two add methods record the
 * instruction's type and the Check for $proceed. beginCall must run first, because pushReturn
 * reads params and build returns the emitter that beginCall made. replaceNames hands the whole
 * editor to StatementCompiler, and finish widens max_locals so that the statement's locals fit.
 */
package selrovo;

/**
 * The front of the statement compiler: it records the parameters of a
 * replacement statement ($0, $1 to $n), the local and type of its result
 * ($_), the type the instruction deals in and the Check that
 * <code>$proceed</code> runs, then compiles the statement.
 */
public class CodeEditor {

    final Artifact context;
    String target;
    Operands params;
    boolean withThis;
    CodeEmitter emitter;
    int resultLocal;
    /**
     * Stays VOID until pushReturn runs, so finish reserves nothing for a result that was never
     * declared.
     */
    Artifact resultType = Artifact.VOID;
    private boolean resultUsed;
    Artifact type;
    Check check;
    int position;

    public CodeEditor(Artifact context) {
        this.context = context;
    }

    /**
     * Records the parameters.
     *
     * @param target      the name of the class that $0 is.
     * @param withThis    whether the statement may use $0.
     * @param firstLocal  the local of $0; $1 to $n follow it.
     * @param method      the method whose code is edited.
     */
    public void beginCall(String target, Artifact[] params, boolean withThis, int firstLocal, MethodInfo method) {
        this.target = target;
        this.params = new Operands(firstLocal, params);
        this.withThis = withThis;
        emitter = new CodeEmitter(method.getConstantPool());
    }

    /**
     * Records the type of the result and gives it the local after the
     * parameters.
     *
     * @param used  whether the statement uses the result.
     * @return the result's local.
     */
    public int pushReturn(Artifact type, boolean used) {
        resultType = type;
        resultUsed = used;
        // The slot comes from Operands at index types.length + 1, the position after the last
        // parameter.
        resultLocal = params.slotOf(params.types.length + 1);
        return resultLocal;
    }

    /**
     * Records the type of the value the instruction deals in.
     */
    public void add(Artifact type) {
        this.type = type;
    }

    /**
     * Records what <code>$proceed</code> runs.
     */
    public void add(Check check) {
        this.check = check;
    }

    public CodeEmitter build() {
        return emitter;
    }

    /**
     * Makes room in the code attribute for the locals of the statement that
     * replaces the instruction at pos.
     */
    public void finish(CodeAttribute code, int pos) {
        position = pos;
        // A used result reserves Operands.sizeOf(resultType) slots, but never fewer than one. With
        // resultLocal 5 and a size of 2, end is 7; an unused result gives 5.
        int end = resultUsed ? resultLocal + Math.max(1, Operands.sizeOf(resultType)) : resultLocal;
        // Only raises max_locals, so a larger value already set for the rest of the code stays.
        code.setMaxLocals(Math.max(code.getMaxLocals(), end));
    }

    /**
     * Compiles the statement into the emitted code.
     */
    public void replaceNames(String statement) throws CompileException, NotFoundException {
        new StatementCompiler(this).compile(statement);
    }
}
