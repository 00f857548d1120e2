/*
 * merge folds a path that comes into this frame into its own type arrays, in place, using
 * Constraint.intersect slot by slot. It reports whether any slot changed.
 */
package selrovo;

/**
 * The frame that data-flow analysis finds before an instruction: the types
 * of the locals and of the operand stack.  It also holds the guards that
 * IntQueue reads.
 */
public class FlowSwitch {

    private static final int ENQUEUE_MODE = 0;
    private static final int DEQUEUE_MODE = 1;

    final Constraint[] locals;
    final Constraint[] stack;
    int top;

    FlowSwitch(Constraint[] locals, Constraint[] stack, int top) {
        this.locals = locals;
        this.stack = stack;
        this.top = top;
    }

    static int enqueueMode() {
        return ENQUEUE_MODE;
    }

    static int dequeueMode() {
        return DEQUEUE_MODE;
    }

    /**
     * Returns the type on top of the stack.
     */
    public Constraint getTop() {
        return stack[top - 1];
    }

    /**
     * Merges the types of a path that comes in here.
     *
     * @return whether any type changed.
     */
    boolean merge(FlowSwitch incoming) {
        // The non-short-circuit | merges the stack even when the locals already changed. Only the
        // first top stack slots are merged, so incoming must have the same stack height.
        return merge(locals, incoming.locals, locals.length) | merge(stack, incoming.stack, top);
    }

    private static boolean merge(Constraint[] types, Constraint[] incoming, int count) {
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            Constraint merged = types[i].intersect(incoming[i]);
            // A local holding INT that meets FLOAT becomes CONFLICT and counts as a change.
            if (!merged.equals(types[i]) || merged.consumeChanged()) {
                types[i] = merged;
                changed = true;
            }
        }
        return changed;
    }
}
