/*
 * Computes, for every reachable instruction of one method, the types in the locals and on the
 * stack just before it, by a worklist pass that starts at offset 0. Each dequeued frame is turned
 * into Operands, run through one FrameBase step, and turned back into Constraints. The result is
 * merged into every successor: the jump targets, the fall-through instruction, and the handlers of
 * the exception ranges that cover the offset. A successor is queued again whenever its frame
 * changes. The two identity maps pair each Operand with one Constraint in both directions, so a
 * type that only moves between slots maps back to the same Constraint object.
 */
package selrovo;

import java.util.IdentityHashMap;

/**
 * Data-flow analysis: finds the types of the locals and of the stack before
 * each reachable instruction of a method, merging them where paths join.
 * Each instruction is followed by FrameBase; the analysis keeps the types
 * that pass through unchanged (loads, stores, dups) as the same Constraint.
 */
public class FrameComputer {

    /**
     * Both maps are filled together by constraintOf and operandOf and are never cleared here, so
     * the pairing holds across every offset of the analysis.
     */
    private final IdentityHashMap<Constraint, Operand> operands = new IdentityHashMap<>();
    private final IdentityHashMap<Operand, Constraint> constraints = new IdentityHashMap<>();
    private ClassRepository repository;
    private Artifact clazz;
    private ConstantPool pool;
    private byte[] code;

    /**
     * @return one frame per code offset; null where no instruction starts
     *         or none is reached.
     */
    public FlowSwitch[] analyze(Artifact clazz, MethodInfo method) throws FrameException {
        // These fields are set per call and read by constraintOf, which needs the class,
        // repository, pool and bytes to resolve class operands.
        this.clazz = clazz;
        repository = clazz.repository();
        CodeAttribute codeAttribute = method.getCodeAttribute();
        code = codeAttribute.getCode();
        pool = method.getConstantPool();
        // One tracer is reused for every instruction; its locals and stack are overwritten from
        // the dequeued frame before each step.
        FrameBase tracer = new FrameBase(repository, pool, codeAttribute.getMaxStack(),
                codeAttribute.getMaxLocals(), BasicBlock.returnTypeOf(method.getDescriptor()));
        BasicBlock entry = new BasicBlock(0);
        entry.setEntryFrame(method, codeAttribute);
        FlowSwitch[] frames = new FlowSwitch[code.length];
        // The entry frame has every local filled and an empty stack, with count 0 and top 0.
        frames[0] = new FlowSwitch(constraintsOf(entry.localTypes, entry.localTypes.length),
                constraintsOf(entry.stackTypes, 0), 0);
        IntQueue queue = new IntQueue();
        queue.enqueue(0);
        while (!queue.isEmpty()) {
            int pos = queue.dequeue();
            FlowSwitch before = frames[pos];
            // Handlers are merged from the frame before the instruction, since any instruction in
            // [start, end) may throw before it changes anything. The handler frame keeps the
            // locals and holds only the caught type on the stack, with top 1. A catch type index
            // of 0 is taken as Throwable.
            for (int[] e : codeAttribute.getExceptionTable())
                if (e[0] <= pos && pos < e[1]) {
                    Constraint[] stack = new Constraint[before.stack.length];
                    stack[0] = constraintOf(new NamedOperand(e[3] == 0 ? "java/lang/Throwable" : pool.getClassName(e[3])));
                    merge(frames, e[2], new FlowSwitch(before.locals.clone(), stack, 1), queue);
                }
            for (int i = 0; i < before.locals.length; i++)
                tracer.locals[i] = operandOf(before.locals[i]);
            for (int i = 0; i < before.top; i++)
                tracer.stack[i] = operandOf(before.stack[i]);
            // Stack slots above before.top keep values from earlier steps; stackSize bounds what
            // is read back.
            tracer.stackSize = before.top;
            // traceOpcode returns the instruction's length, so next is the fall-through offset.
            int next = pos + tracer.traceOpcode(pos, code);
            FlowSwitch after = new FlowSwitch(constraintsOf(tracer.locals, tracer.locals.length),
                    constraintsOf(tracer.stack, tracer.stackSize), tracer.stackSize);
            for (int target : InstructionReader.jumpTargets(code, pos))
                merge(frames, target, after, queue);
            // These opcodes get no fall-through merge; they reach only their jump targets, merged
            // just above, or nothing.
            int op = code[pos] & 0xff;
            if (next < code.length && op != 167 && op != 200 && op != 170 && op != 171 && op != 191
                    && (op < 172 || op > 177))
                merge(frames, next, after, queue);
        }
        return frames;
    }

    /**
     * The first arrival stores copies, because one after frame is shared by every successor of an
     * instruction. Later arrivals go through FlowSwitch.merge, and the offset is queued again only
     * when that reports a change, which is what ends the loop.
     */
    private static void merge(FlowSwitch[] frames, int pos, FlowSwitch incoming, IntQueue queue) {
        if (frames[pos] == null) {
            frames[pos] = new FlowSwitch(incoming.locals.clone(), incoming.stack.clone(), incoming.top);
            queue.enqueue(pos);
        } else if (frames[pos].merge(incoming)) {
            queue.enqueue(pos);
        }
    }

    /**
     * Entries from count up are left null; for the stack, that is everything above the top.
     */
    private Constraint[] constraintsOf(Operand[] types, int count) throws FrameException {
        Constraint[] result = new Constraint[types.length];
        for (int i = 0; i < count; i++)
            result[i] = constraintOf(types[i]);
        return result;
    }

    /**
     * Tags 0 to 5 map by position onto the fixed constraints and are not cached. Tag 6 resolves to
     * the analyzed class and tag 7 to the named class. Any other tag reads a class index from the
     * two bytes after the code offset that poolIndex returns. Only class constraints are cached,
     * so each class operand keeps one Constraint.
     */
    private Constraint constraintOf(Operand operand) throws FrameException {
        Constraint known = constraints.get(operand);
        if (known != null)
            return known;
        int tag = operand.tag();
        if (tag < 7 && tag != 6)
            return new Constraint[] {Constraint.CONFLICT, Constraint.INT, Constraint.FLOAT, Constraint.DOUBLE,
                    Constraint.LONG, Constraint.NULL}[tag];
        try {
            // an object not yet initialized is taken as the class it will be
            Constraint type = Constraint.of(tag == 6 ? clazz : tag == 7
                    ? repository.get(NamedOperand.repositoryName(((NamedOperand) operand).name))
                    : repository.get(pool.getClassName(ByteUtil.readU2(code, operand.poolIndex(pool) + 1))));
            constraints.put(operand, type);
            operands.put(type, operand);
            return type;
        } catch (CompileException e) {
            throw new FrameException("cannot analyze", e);
        }
    }

    /**
     * Inverse of constraintOf: a Constraint that came from an Operand gives back that same
     * Operand. Otherwise NULL gives the null operand, an unresolvable constraint gives top, and a
     * primitive gives long, double, float or else int. Only a new class name is cached in both
     * maps.
     */
    private Operand operandOf(Constraint type) {
        Operand known = operands.get(type);
        if (known != null)
            return known;
        if (type == Constraint.NULL)
            return ValueOperand.NULL;
        Artifact artifact = type.resolve();
        if (artifact == null)
            return FrameBase.TOP;
        if (artifact.hasDescriptor())
            return artifact == Artifact.LONG ? ValueOperand.LONG : artifact == Artifact.DOUBLE ? ValueOperand.DOUBLE
                    : artifact == Artifact.FLOAT ? ValueOperand.FLOAT : ValueOperand.INT;
        Operand operand = new NamedOperand(Descriptors.internalNameOf(artifact));
        operands.put(type, operand);
        constraints.put(operand, type);
        return operand;
    }
}
