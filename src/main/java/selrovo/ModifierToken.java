/*
 * Holds one token code as given, with no check on which codes are valid.
 */
package selrovo;

/**
 * A keyword of parsed code, given by its token code (332 public, 335 static, ...).
 */
public class ModifierToken {

    private final int token;

    public ModifierToken(int token) {
        this.token = token;
    }

    public int getToken() {
        return token;
    }
}
