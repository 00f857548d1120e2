package selrovo;

/**
 * Resolves the type names of parsed code; ClassResolver is the one that does.
 */
public interface TypeResolver {
}
