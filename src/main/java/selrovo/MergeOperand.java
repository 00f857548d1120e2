/*
 * Stands in for a slot where several paths meet. sources gathers every incoming operand, and until
 * traverse runs, every query is answered by the first source. traverse then flattens nested merges
 * and folds the join over all the types, keeping the result from then on.
 */
package selrovo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A slot of a block's entry frame, where the types of all the paths into the
 * block meet.  traverse settles it: equal types stay, null gives way to a
 * class, two classes give their common superclass, anything else gives top.
 */
final class MergeOperand extends Operand {

    private final ArrayList<Operand> sources = new ArrayList<>();
    private Operand settled;

    MergeOperand(Operand first) {
        sources.add(first);
    }

    void addSource(Operand source) {
        // A self-reference is dropped so that no merge lists itself.
        if (source != this)
            sources.add(source);
    }

    @Override
    Operand concrete() {
        return settled != null ? settled : sources.get(0).concrete();
    }

    @Override
    int tag() {
        return concrete().tag();
    }

    @Override
    int poolIndex(ConstantPool pool) {
        return concrete().poolIndex(pool);
    }

    @Override
    boolean sameAs(Operand other) {
        return concrete().sameAs(other);
    }

    @Override
    int traverse(List list, int counter, ClassRepository classRepository) throws CompileException {
        // A settled merge is skipped; the first traversal adds it to list and counts one more.
        if (settled != null)
            return counter;
        ArrayList<Operand> types = new ArrayList<>();
        // Example: sources of class X, null, and a merge over class Y give X, null, Y. The fold
        // yields X, then X again, then the common superclass of X and Y.
        collect(this, new IdentityHashMap<>(), types);
        Operand result = types.get(0);
        for (Operand type : types)
            result = join(result, type, classRepository);
        settled = result;
        list.add(this);
        return counter + 1;
    }

    private static void collect(Operand operand, IdentityHashMap<Operand, Operand> seen, List<Operand> types) {
        if (!(operand instanceof MergeOperand)) {
            types.add(operand);
        } else if (seen.put(operand, operand) == null) {
            for (Operand source : ((MergeOperand) operand).sources)
                collect(source, seen, types);
        }
    }

    private static Operand join(Operand a, Operand b, ClassRepository classRepository) throws CompileException {
        // A tag 5 operand gives way to a tag 7 one in either order.
        if (a.sameAs(b) || b.tag() == 5 && a.tag() == 7)
            return a;
        if (a.tag() == 5 && b.tag() == 7)
            return b;
        if (a.tag() == 7 && b.tag() == 7)
            return new NamedOperand(NamedOperand.commonSuperName(((NamedOperand) a).name,
                    ((NamedOperand) b).name, classRepository));
        return FrameBase.TOP;
    }
}
