/*
 * Holds a single name string, fixed at construction and read through getName.
 */
package selrovo;

/**
 * A name in parsed code.
 */
public class Identifier {

    private final String name;

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
