/*
 * Tests bytecode editing and flow analysis on fixture classes. InvokeRewriter must turn array
 * accesses into static calls on a named class while keeping branch targets and handler ranges
 * correct. insertGap must grow code around branches and switches so that the edited class still
 * behaves as before. FrameComputer must merge reference types where paths join, giving either one
 * class or a ConstraintSet. The positions helper records the instruction layout before an edit so
 * that the old and new code can be walked side by side.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class AnalysisTest {

    /** Names the calls after the opcodes; int stores are left alone. */
    private static final ClassRef NAMES = new ClassRef() {
        public String intLoadName() { return "iaload"; }
        public String longLoadName() { return "laload"; }
        public String floatLoadName() { return "faload"; }
        public String doubleLoadName() { return "daload"; }
        public String objectLoadName() { return "aaload"; }
        public String byteLoadName() { return "baload"; }
        public String charLoadName() { return "caload"; }
        public String shortLoadName() { return "saload"; }
        public String intStoreName() { return ""; }
        public String longStoreName() { return "lastore"; }
        public String floatStoreName() { return "fastore"; }
        public String doubleStoreName() { return "dastore"; }
        public String objectStoreName() { return "aastore"; }
        public String byteStoreName() { return "bastore"; }
        public String charStoreName() { return "castore"; }
        public String shortStoreName() { return "sastore"; }
    };

    /**
     * Runs a fresh reader to the end of the code and collects the start offset of each instruction
     * in order; taken before an edit, this gives the old layout to pair with the new one.
     */
    private static List<Integer> positions(CodeAttribute code) {
        List<Integer> positions = new ArrayList<>();
        InstructionReader reader = code.iterator();
        while (reader.hasNext())
            positions.add(reader.next());
        return positions;
    }

    @Test
    void replacesArrayAccessesWithCalls() throws Exception {
        Artifact fields = TestClasses.artifact("selrovo.fixture.Fields");
        MethodInfo sample = TestClasses.method(fields, "sample");
        ConstantPool pool = sample.getConstantPool();
        CodeAttribute code = sample.getCodeAttribute();
        // The old bytes are cloned so the original opcodes can still be read whatever transform
        // does to the attribute's array.
        byte[] before = code.getCode().clone();
        List<Integer> oldPositions = positions(code);
        // The first handler row is cloned because it is compared with the moved offsets after the
        // rewrite.
        int[] oldHandler = code.getExceptionTable().get(0).clone();

        new InvokeRewriter(null, "my.Arrays", NAMES).transform(pool, fields, sample);

        // walk both codes together: each array access became a call, with a
        // checkcast after an aaload
        Map<Integer, Integer> moved = new HashMap<>();
        List<String> calls = new ArrayList<>();
        InstructionReader reader = code.iterator();
        // Old and new instructions pair up one to one in order, except that an aaload becomes two
        // instructions, the call and a checkcast, so the reader takes one extra step there to stay
        // aligned.
        for (int old : oldPositions) {
            int op = before[old] & 0xff;
            int pos = reader.next();
            moved.put(old, pos);
            // Opcodes 46 to 53 are the array loads and 80 to 86 the array stores; the int store
            // lies outside the second range, matching the stores that NAMES leaves alone. Each of
            // these must now be an invokestatic (184) into my.Arrays.
            if (op >= 46 && op <= 53 || op >= 80 && op <= 86) {
                assertEquals(184, reader.readByte(pos));
                int ref = reader.readU2(pos + 1);
                assertEquals("my.Arrays", pool.getRefClassName(ref));
                // the descriptors are hidden strings
                assertEquals("", pool.getRefDescriptor(ref));
                String call = pool.getRefName(ref);
                // After an object-array load the call is followed by a checkcast (192). Its class
                // is appended to the name, so an entry reads, for example, "aaload
                // java.lang.String".
                if (op == 50) {
                    int cast = reader.next();
                    assertEquals(192, reader.readByte(cast));
                    call += " " + pool.getClassName(reader.readU2(cast + 1));
                }
                calls.add(call);
            } else {
                // Every other instruction keeps its opcode; only its offset may change.
                assertEquals(op, reader.readByte(pos));
            }
        }
        // The list follows the order of the accesses in sample's code, so changing that fixture
        // means changing this list.
        assertEquals(List.of("aaload java.lang.String", "aaload java.lang.Object", "iaload", "laload", "lastore",
                "aastore", "aastore"), calls);
        // Each old branch target, mapped through moved, must equal the first target of the same
        // instruction at its new offset.
        for (int old : oldPositions)
            for (int target : InstructionReader.jumpTargets(before, old))
                assertEquals((int) moved.get(target), InstructionReader.jumpTargets(code.getCode(), moved.get(old))[0]);
        int[] handler = code.getExceptionTable().get(0);
        // Entries 0 to 2 of the row are start, end and handler offsets, and all three must follow
        // their instructions to the new layout.
        for (int i = 0; i < 3; i++)
            assertEquals((int) moved.get(oldHandler[i]), handler[i]);
    }

    @Test
    void insertsGapsOverBranchesAndSwitches() throws Exception {
        Artifact fields = TestClasses.artifact("selrovo.fixture.Fields");
        MethodInfo pick = TestClasses.method(fields, "pick");
        CodeAttribute code = pick.getCodeAttribute();
        int jump = TestClasses.find(pick, 167, 0);
        int target = InstructionReader.jumpTargets(code.getCode(), jump)[0];
        int length = code.getCode().length;

        // Three bytes are requested but four are inserted and the code grows by four, so callers
        // must use the returned length rather than the amount they asked for.
        LabelInfo gap = code.iterator().insertGap(TestClasses.find(pick, 170, 0), 3, false);
        assertEquals(4, gap.length);
        assertEquals(length + 4, code.getCode().length);
        // The first gap shifted both the jump and its target by 4. Because this second gap is
        // exclusive, the jump that used to land at target + 4 now lands after the gap, at target +
        // 6.
        LabelInfo exclusive = code.iterator().insertGap(target + 4, 2, true);
        assertEquals(2, exclusive.length);
        assertEquals(target + 6, InstructionReader.jumpTargets(code.getCode(), jump + 4)[0]);

        // Defining and running the edited class shows that the gaps left valid, equivalent code:
        // pick must agree with the unedited fixture for every k from -1 to 7, with 3 as the second
        // argument.
        Class<?> edited = TestClasses.define(fields);
        for (int k = -1; k <= 7; k++)
            assertEquals(selrovo.fixture.Fields.pick(k, 3), edited.getMethod("pick", int.class, int.class).invoke(null, k, 3));
    }

    /**
     * Runs the frame analysis on a Joins method and returns the stack top at the first areturn
     * (176), which is the merged type of the returned value.
     */
    private static Constraint returned(String method) throws Exception {
        Artifact joins = TestClasses.artifact("selrovo.fixture.Joins");
        MethodInfo info = TestClasses.method(joins, method);
        FlowSwitch[] frames = new FrameComputer().analyze(joins, info);
        return frames[TestClasses.find(info, 176, 0)].getTop();
    }

    @Test
    void mergesClassesAtJoins() throws Exception {
        // In common the joined values merge to the single class Joins$Base.
        assertEquals("selrovo.fixture.Joins$Base", returned("common").resolve().getName());

        // In shared the merge keeps the set of Joins$Named and Joins$Sized, keyed by class name,
        // rather than one type. Resolving that set falls back to java.lang.Object, and the set
        // still counts as constant.
        Constraint shared = returned("shared");
        assertInstanceOf(ConstraintSet.class, shared);
        ClassRepository repository = new ClassRepository(getClass().getClassLoader());
        Map<String, Artifact> both = new HashMap<>();
        for (String name : new String[] {"selrovo.fixture.Joins$Named", "selrovo.fixture.Joins$Sized"})
            both.put(name, repository.get(name));
        assertEquals(new ConstraintSet(both), shared);
        assertEquals("java.lang.Object", shared.resolve().getName());
        assertTrue(shared.isConstant());
        // An int and a class have no common type, so the intersection yields the single shared
        // CONFLICT instance, which callers can test by identity.
        assertSame(Constraint.CONFLICT, Constraint.INT.intersect(Constraint.of(repository.get("java.lang.String"))));
    }
}
