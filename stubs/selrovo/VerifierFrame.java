package selrovo;

/*
 * Stand-in: the code generator of the statement compiler (see StatementCompiler).
 * It checks types as VerifierState does and emits the code as it goes.
 */
public class VerifierFrame extends VerifierState {

    VerifierFrame(CodeEditor editor) {
        super(editor, editor.emitter);
    }

    /**
     * Returns the number of arguments, with $$ counted as $1 to $n.
     */
    public int kindOf(ModifierList args) {
        return expand(args).size();
    }
}
