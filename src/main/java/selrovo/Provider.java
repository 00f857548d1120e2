package selrovo;

/**
 * What a ProviderRegistry resolves; no code of the library calls into it.
 */
public interface Provider {
}
