/*
 * The base of a chain of code transformers, each holding the next one or null. Subclasses do the
 * transforming, clear their per-method state and map old instruction offsets to new ones.
 */
package selrovo;

/**
 * Transforms the code of methods; transformers can be chained.
 */
public abstract class Transformer {

    protected final Transformer next;

    public Transformer(Transformer next) {
        this.next = next;
    }

    public abstract void transform(ConstantPool pool, Artifact clazz, MethodInfo method)
            throws TransformException;

    /**
     * Forgets what was learnt of the last method.
     */
    public abstract void reset();

    /**
     * Returns the offset of an instruction once this transformer has run.
     */
    public abstract int rewriteOffset(Artifact clazz, int offset, InstructionReader reader, ConstantPool pool)
            throws FrameException;
}
