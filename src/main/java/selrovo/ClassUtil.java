/*
 * Tests the interface bit, 0x200, of a class's access flags.
 */
package selrovo;

/**
 * Access flag tests.
 */
final class ClassUtil {

    static boolean isInterface(int modifiers) {
        return (modifiers & 0x200) != 0;
    }
}
