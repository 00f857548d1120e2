package selrovo;

/**
 * Where a name of a parsed piece of code stands: handed on with a ResolveException.
 */
public class ParseContext {
}
