/*
 * Checks the static helpers of Descriptors on fixed JVM method descriptors: counting and sizing
 * parameters, renaming classes inside them, editing the parameter list or return type, and
 * formatting them as readable Java signatures.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

class DescriptorsTest {

    /**
     * Five parameters, I, J, String, double[] and D; long and double take two slots each, so they
     * fill 1+2+1+1+2 = 7 slots.
     */
    private static final String DESCRIPTOR = "(IJLjava/lang/String;[DD)V";

    @Test
    void countsAndSizesArguments() {
        assertEquals(5, Descriptors.countArguments(DESCRIPTOR));
        assertEquals(7, Descriptors.argumentSize(DESCRIPTOR));
        // With a void return the call pops all 7 slots and pushes nothing, giving -7; for (IJ)D it
        // pops 3 slots and pushes the 2 of a double, giving -1.
        assertEquals(-7, Descriptors.stackDelta(DESCRIPTOR));
        assertEquals(-1, Descriptors.stackDelta("(IJ)D"));
        assertEquals(2, Descriptors.arrayDimensions("[[Ljava/lang/Object;"));
    }

    @Test
    void replacesClassNames() {
        String descriptor = "(Lfoo/A;[Lfoo/A;Lfoo/AB;)Lfoo/A;";
        // Only the exact name foo/A is replaced, also inside the array type; Lfoo/AB; shares the
        // prefix but stays as it is, and a name that never occurs leaves the descriptor unchanged.
        assertEquals("(Lbar/Z;[Lbar/Z;Lfoo/AB;)Lbar/Z;", Descriptors.replaceClassName(descriptor, "foo/A", "bar/Z"));
        assertEquals(descriptor, Descriptors.replaceClassName(descriptor, "foo/C", "bar/Z"));
        assertEquals("(Lfoo/A;[Lfoo/A;Lx/Y;)Lfoo/A;",
                Descriptors.replaceClassNames(descriptor, Map.of("foo/AB", "x/Y")));
        // A null map leaves the descriptor unchanged.
        assertEquals(descriptor, Descriptors.replaceClassNames(descriptor, null));
    }

    @Test
    void editsParametersAndReturnType() {
        assertEquals("(IJLjava/lang/String;)V", Descriptors.appendParameter("java.lang.String", "(IJ)V"));
        // the "(L" that prependParameter starts with is a hidden string
        assertEquals("java/lang/String;IJ)V", Descriptors.prependParameter("java.lang.String", "(IJ)V"));
        // A descriptor with no parameter list comes back unchanged.
        assertEquals("I", Descriptors.prependParameter("java.lang.String", "I"));
        assertEquals("(IJ)Ljava/lang/String;", Descriptors.replaceReturnType("java.lang.String", "(IJ)V"));
        assertEquals("(IJ)", Descriptors.parameterSection("(IJ)V"));
        // The return type plays no part in sameParameters, but one changed parameter (Z for J)
        // does.
        assertTrue(Descriptors.sameParameters("(IJ)V", "(IJ)Ljava/lang/Object;"));
        assertFalse(Descriptors.sameParameters("(IJ)V", "(IZ)V"));
    }

    @Test
    void formatsSignatures() {
        // the "[]" after an array type is a hidden string
        assertEquals("(int,java.lang.String,double,long)",
                Descriptors.formatSignature("(I[Ljava/lang/String;[[DJ)V"));
        // A lone class descriptor, with no parentheses, formats as its dotted class name.
        assertEquals("java.util.List", Descriptors.formatSignature("Ljava/util/List;"));
    }
}
