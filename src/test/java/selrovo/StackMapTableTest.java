/*
 * Checks the StackMapTable reader and writers. A hand-made table holding every frame form is
 * walked frame by frame, copied back unchanged and given an extra local in its full frame. Cut-off
 * or malformed tables must fail with FrameException.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class StackMapTableTest {

    /**
     * A table with every frame form, extended ones included.
     */
    private static byte[] everyForm() {
        ByteWriter writer = new ByteWriter(8);
        writer.write(3);
        // Deltas 70 and 80 are above 63, too big for the short same and same-locals-one-stack-item
        // forms, so those frames need the extended forms.
        writer.write(70);
        writer.write(5, 1, 0);
        writer.write(80, 7, 12);
        writer.write(2, 2);
        writer.write(4, new int[] {1, 4}, new int[] {0, 0});
        // The full frame's locals are Object with index 5, Integer and Double, and its stack holds
        // one Uninitialized entry whose offset is 16.
        writer.write(9, new int[] {7, 1, 3}, new int[] {5, 0, 0}, new int[] {8}, new int[] {16});
        return writer.toByteArray();
    }

    /**
     * Describes each frame of a table as a walk sees it.
     */
    private static List<String> walk(byte[] table) throws FrameException {
        List<String> frames = new ArrayList<>();
        new CodeVisitor(table) {
            @Override
            public void sameFrame(int position, int offsetDelta) {
                frames.add("same " + offsetDelta);
            }

            @Override
            public void sameLocals(int position, int offsetDelta, int tag, int data) {
                frames.add("one " + offsetDelta + " " + tag + "/" + data);
            }

            @Override
            public void chopFrame(int position, int offsetDelta, int k) {
                frames.add("chop " + offsetDelta + " " + k);
            }

            @Override
            public void appendFrame(int position, int offsetDelta, int[] tags, int[] data) {
                frames.add("append " + offsetDelta + " " + Arrays.toString(tags) + Arrays.toString(data));
            }

            @Override
            public void fullFrame(int position, int offsetDelta, int[] localTags, int[] localData,
                                   int[] stackTags, int[] stackData) {
                frames.add("full " + offsetDelta + " " + Arrays.toString(localTags) + Arrays.toString(localData)
                        + Arrays.toString(stackTags) + Arrays.toString(stackData));
            }
        }.finish();
        return frames;
    }

    @Test
    void copiesTablesByteForByte() throws Exception {
        byte[] table = everyForm();
        assertEquals(List.of("same 3", "same 70", "one 5 1/0", "one 80 7/12", "chop 2 2", "append 4 [1, 4][0, 0]",
                "full 9 [7, 1, 3][5, 0, 0][8][16]"), walk(table));
        // Copying must reproduce every byte, so extended forms stay extended instead of being
        // shortened; this holds for this table, for the compiler's tables of the fixture and for
        // the computed ones.
        assertArrayEquals(table, new CodeBuffer(table).toByteArray());
        Artifact flow = TestClasses.artifact("selrovo.fixture.Flow");
        for (Object m : flow.getMethodTable().getMethods()) {
            CodeAttribute code = ((MethodInfo) m).getCodeAttribute();
            Attribute javac = code == null ? null : Attribute.find(code.getAttributes(), "StackMapTable");
            if (javac != null)
                assertArrayEquals(javac.getInfo(), new CodeBuffer(javac.getInfo()).toByteArray());
            CodeResult computed = FrameWriter.makeCodeResult(flow.repository(), (MethodInfo) m);
            if (computed != null)
                assertArrayEquals(computed.getInfo(), new CodeBuffer(computed.getInfo()).toByteArray());
        }
    }

    @Test
    void insertsALocalIntoFullFrames() throws Exception {
        // The arguments are the position in the full frame's local list, then the tag and its
        // data: position 1 puts Long between the Object and the Integer, position 3 appends after
        // the Double, and position 4 lies past the three locals, so nothing changes.
        List<String> frames = walk(new InsertingCodeWriter(everyForm(), 1, 4, 0).toByteArray());
        assertEquals("full 9 [7, 4, 1, 3][5, 0, 0, 0][8][16]", frames.get(6));
        // Only the full frame takes the new local; the six frames before it come out as they went
        // in.
        assertEquals(walk(everyForm()).subList(0, 6), frames.subList(0, 6));
        assertEquals("full 9 [7, 1, 3, 7][5, 0, 0, 12][8][16]",
                walk(new InsertingCodeWriter(everyForm(), 3, 7, 12).toByteArray()).get(6));
        assertEquals(walk(everyForm()), walk(new InsertingCodeWriter(everyForm(), 4, 1, 7).toByteArray()));
    }

    @Test
    void failsOnACutOffTable() {
        byte[] table = everyForm();
        // Dropping the last 3 bytes cuts the full frame short; in the second table a count of 1 is
        // followed by frame type 200, which lies in the range 128 to 246 that no frame form uses.
        assertThrows(FrameException.class, () -> new CodeBuffer(Arrays.copyOf(table, table.length - 3)).toByteArray());
        assertThrows(FrameException.class, () -> new CodeBuffer(new byte[] {0, 1, (byte) 200}).toByteArray());
    }
}
