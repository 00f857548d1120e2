package selrovo;

/**
 * The configuration of a ProviderRegistry; no code of the library calls into it.
 */
public interface ProviderConfig {
}
