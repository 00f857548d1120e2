/*
 * A stack map slot of class type (tag 7) whose data is the pool index of its class entry, added on
 * demand. It also derives array element types and the nearest superclass shared by two names.
 */
package selrovo;

/**
 * A class or array type, by its internal name (an array by its descriptor).
 */
final class NamedOperand extends Operand {

    final String name;

    NamedOperand(String name) {
        // Dotted names are turned into internal form, so a.b.C and a/b/C give the same operand.
        this.name = name.replace('.', '/');
    }

    @Override
    int tag() {
        return 7;
    }

    @Override
    int poolIndex(ConstantPool pool) {
        return pool.addClass(name);
    }

    @Override
    boolean sameAs(Operand other) {
        return other instanceof NamedOperand && ((NamedOperand) other).name.equals(name);
    }

    /**
     * Returns the element type of an array type, or null.
     */
    Operand elementType() {
        if (name.charAt(0) != '[')
            return null;
        String element = name.substring(1);
        return element.charAt(0) == '[' ? new NamedOperand(element)
                : element.charAt(0) == 'L' ? new NamedOperand(element.substring(1, element.length() - 1)) : null;
    }

    /**
     * Returns the nearest type that both internal names are assignable to.
     */
    static String commonSuperName(String a, String b, ClassRepository repository) throws CompileException {
        // Equal names return early, without asking the repository.
        if (a.equals(b))
            return a;
        return Descriptors.internalNameOf(repository.get(repositoryName(a))
                .commonSuperclass(repository.get(repositoryName(b))));
    }

    /**
     * Turns an internal name or array descriptor into the name the class
     * pool knows it by, such as java.lang.String[].
     */
    static String repositoryName(String name) {
        int dims = Descriptors.arrayDimensions(name);
        // For [[Lx/Y; dims is 2 and the element is x/Y. A primitive element takes its name from
        // Descriptors.primitiveType.
        String element = dims == 0 ? name : name.charAt(dims) == 'L'
                ? name.substring(dims + 1, name.length() - 1) : Descriptors.primitiveType(name.charAt(dims)).getName();
        StringBuilder sb = new StringBuilder(Descriptors.toClassName(element));
        while (dims-- > 0)
            sb.append("[]");
        return sb.toString();
    }
}
