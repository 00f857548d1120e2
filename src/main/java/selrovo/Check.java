/*
 * The hooks a $proceed call in a statement delegates to: one checks types against verifier state,
 * the other emits the code.
 */
package selrovo;

/**
 * What a <code>$proceed(...)</code> call in a statement runs: it type-checks
 * its arguments and pushes its result type, and it emits its code.
 */
public interface Check {

    void emitInstanceOf(VerifierFrame vState, CodeEmitter code, ModifierList args) throws NotFoundException;

    void verifyInstanceOf(VerifierState vState, ModifierList args) throws NotFoundException;
}
