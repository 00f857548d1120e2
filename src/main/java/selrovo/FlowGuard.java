/*
 * Hands out one object created once, so callers can compare it by identity.
 */
package selrovo;

/**
 * The guard read by Descriptors.replaceClassName.
 */
final class FlowGuard {

    private static final Object FLAGS = new Object();

    static Object flags() {
        return FLAGS;
    }
}
