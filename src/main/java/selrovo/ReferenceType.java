/*
 * Carries one descriptor character and reports that it has a descriptor; getDescriptor returns
 * that character as a one-letter string.
 */
package selrovo;

/**
 * A primitive type (or void): it has a one-letter descriptor.
 */
public class ReferenceType extends Artifact {

    private final char descriptor;

    ReferenceType(String name, char descriptor) {
        super(null, name, null);
        this.descriptor = descriptor;
    }

    @Override
    public boolean hasDescriptor() {
        return true;
    }

    public String getDescriptor() {
        return String.valueOf(descriptor);
    }
}
