/*
 * Tests FrameWriter, which computes stack map frames for a method. The fixture with computed
 * frames must load and return what the compiled one returns. Its StackMapTable and StackMap forms
 * must put frames at the same code offsets. Methods without code or jumps, or with jsr, give null,
 * and bad code gives an exception. Two helpers read frame offsets back out of each format so the
 * two can be compared.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FrameWriterTest {

    private static final String FLOW = "selrovo.fixture.Flow";

    /**
     * Invokes the first public method with the name as a static one-argument call; overloads are
     * not told apart, and a missing name fails the test.
     */
    private static Object call(Class<?> c, String name, Object arg) throws Exception {
        for (Method m : c.getMethods())
            if (m.getName().equals(name))
                return m.invoke(null, arg);
        throw new AssertionError(name);
    }

    /**
     * Returns the offsets of the frames of a StackMapTable.
     */
    private static List<Integer> tableOffsets(byte[] table) throws FrameException {
        List<Integer> offsets = new ArrayList<>();
        new CodeVisitor(table) {
            private void add(int delta) {
                // StackMapTable stores deltas: the first frame sits at its delta, and each later
                // one at the previous offset plus delta plus one, so deltas 3 then 70 give offsets
                // 3 and 74.
                offsets.add(offsets.isEmpty() ? delta : offsets.get(offsets.size() - 1) + delta + 1);
            }

            @Override
            public void sameFrame(int position, int offsetDelta) {
                add(offsetDelta);
            }

            @Override
            public void sameLocals(int position, int offsetDelta, int tag, int data) {
                add(offsetDelta);
            }

            @Override
            public void chopFrame(int position, int offsetDelta, int k) {
                add(offsetDelta);
            }

            @Override
            public void appendFrame(int position, int offsetDelta, int[] tags, int[] data) {
                add(offsetDelta);
            }

            @Override
            public void fullFrame(int position, int offsetDelta, int[] localTags, int[] localData,
                                   int[] stackTags, int[] stackData) {
                add(offsetDelta);
            }
        }.finish();
        return offsets;
    }

    /**
     * Returns the offsets of the frames of a StackMap.
     */
    private static List<Integer> stackMapOffsets(byte[] map) {
        List<Integer> offsets = new ArrayList<>();
        // The StackMap form starts with a u2 frame count; each frame is a u2 absolute offset
        // followed by a locals list and a stack list, each led by a u2 entry count.
        int at = 2;
        for (int n = ByteUtil.readU2(map, 0); n > 0; n--) {
            offsets.add(ByteUtil.readU2(map, at));
            at += 2;
            for (int part = 0; part < 2; part++) {
                int count = ByteUtil.readU2(map, at);
                at += 2;
                // Each entry is a one-byte tag, and tags 7 and 8 carry one more u2 (a class index
                // or a code offset), so they take 3 bytes instead of 1.
                for (int i = 0; i < count; i++)
                    at += map[at] == 7 || map[at] == 8 ? 3 : 1;
            }
        }
        return offsets;
    }

    @Test
    void computedStackMapTablesVerifyAndRun() throws Exception {
        Artifact flow = TestClasses.artifact(FLOW);
        Class<?> edited = TestClasses.define(flow);
        // Each pair is a fixture method and its one argument; the compiled class and the one
        // carrying computed frames must return equal results.
        Object[][] calls = {{"ifElse", 5}, {"ifElse", 1}, {"loop", 10}, {"table", 2}, {"table", 7}, {"lookup", 2000},
                {"lookup", 3}, {"tryCatch", "12"}, {"tryCatch", "zz"}, {"arrays", 12}, {"join", true},
                {"join", false}, {"create", -4}};
        Class<?> original = Class.forName(FLOW);
        for (Object[] c : calls)
            assertEquals(call(original, (String) c[0], c[1]), call(edited, (String) c[0], c[1]), c[0] + "(" + c[1] + ")");
    }

    @Test
    void stackMapFramesStandAtTheSameOffsets() throws Exception {
        Artifact flow = TestClasses.artifact(FLOW);
        int methods = 0;
        for (Object m : flow.getMethodTable().getMethods()) {
            MethodInfo method = (MethodInfo) m;
            CodeResult table = FrameWriter.makeCodeResult(flow.repository(), method);
            StackMapResult map = FrameWriter.makeStackMapResult(flow.repository(), method);
            // A method that gets no StackMapTable must get no StackMap either.
            if (table == null) {
                assertNull(map);
                continue;
            }
            methods++;
            assertEquals("StackMapTable", table.getName());
            assertEquals("StackMap", map.getName());
            // The two formats are read by separate walks, so equal lists mean both put their
            // frames at the same offsets.
            assertEquals(tableOffsets(table.getInfo()), stackMapOffsets(map.getInfo()), method.getName());
        }
        assertTrue(methods >= 8);
    }

    @Test
    void framesCountTheLocalsUpToTheLastThatIsNotTop() {
        Operand[] locals = {ValueOperand.INT, FrameBase.TOP, ValueOperand.FLOAT, FrameBase.TOP};
        // Trailing TOP entries are dropped, but the TOP between INT and FLOAT stays, so 3 of the 4
        // locals are counted.
        assertEquals(3, FrameWriter.countOperands(4, locals, Operand.newArray(4)));
    }

    /**
     * Makes a static method ()V with the code and one handler range.
     */
    private static MethodInfo method(ConstantPool pool, byte[] code, int[] handler) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Access flags 9 are public and static; then come the name, the descriptor and a single
        // Code attribute.
        out.writeShort(9);
        out.writeShort(pool.addUtf8("m"));
        out.writeShort(pool.addUtf8("()V"));
        out.writeShort(1);
        out.writeShort(pool.addUtf8("Code"));
        // The Code attribute length is 12 bytes (max_stack, max_locals, code_length, handler count
        // and attribute count), plus the code itself, plus 8 bytes per handler entry; max_stack is
        // 1 and max_locals 0.
        out.writeInt(12 + code.length + 8 * (handler == null ? 0 : 1));
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(code.length);
        out.write(code);
        out.writeShort(handler == null ? 0 : 1);
        // The four values are start, end, handler offset and catch type, each written as a u2.
        if (handler != null)
            for (int v : handler)
                out.writeShort(v);
        // The Code attribute has no attributes of its own.
        out.writeShort(0);
        return new MethodInfo(pool, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    void errorPaths() throws Exception {
        ClassRepository repository = new ClassRepository(getClass().getClassLoader());
        ConstantPool pool = new ConstantPool("m.M");
        // no code, no jumps, or jsr: no result
        Artifact comparable = repository.get("java.lang.Comparable");
        assertNull(FrameWriter.makeCodeResult(repository, TestClasses.method(comparable, "compareTo")));
        assertNull(FrameWriter.makeCodeResult(repository, method(pool, new byte[] {(byte) 177}, null)));
        assertNull(FrameWriter.makeStackMapResult(repository,
                method(pool, new byte[] {(byte) 168, 0, 3, (byte) 177}, null)));
        // Opcode 202 is the reserved breakpoint opcode, which block building refuses with a
        // CodeException.
        assertThrows(CodeException.class, () -> BasicBlock.makeBlocks(null,
                method(pool, new byte[] {(byte) 202, (byte) 177}, null).getCodeAttribute(), false));
        // a handler that a jump reaches first has no exception on its stack
        byte[] code = {3, (byte) 153, 0, 5, 3, (byte) 177, (byte) 177};
        // Trace: iconst_0 at 0, ifeq at 1 jumping 5 ahead to offset 6, iconst_0 at 4, returns at 5
        // and 6; the handler covers [4, 5) with catch type 0 (any) and targets offset 6, which the
        // jump also reaches with an empty stack.
        FrameException e = assertThrows(FrameException.class,
                () -> FrameWriter.makeCodeResult(repository, method(pool, code, new int[] {4, 5, 6, 0})));
        // The message starts with the method name and descriptor.
        assertTrue(e.getMessage().startsWith("m()V"));
    }
}
