/*
 * Holds a parsed type's token code, array dimension and class name as given, and builds dotted or
 * slashed names from identifier lists.
 */
package selrovo;

/**
 * A type written in parsed code: a token code (307 for a class), the array
 * dimension and, for a class, its name.
 */
public class TypeRef {

    private final int type;
    private final int arrayDim;
    private final String className;

    public TypeRef(int type, int arrayDim, String className) {
        this.type = type;
        this.arrayDim = arrayDim;
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public int getArrayDim() {
        return arrayDim;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Joins the names of a list of Identifiers with the separator.
     */
    public static String toClassName(ModifierList name, char separator) {
        StringBuilder sb = new StringBuilder();
        for (ModifierList list = name; list != null; list = list.tail()) {
            // The separator goes only between names: java, lang and String with '.' give
            // java.lang.String, and a null list gives an empty string.
            if (sb.length() > 0)
                sb.append(separator);
            // Each head must be an Identifier, or the cast fails.
            sb.append(((Identifier) list.head()).getName());
        }
        return sb.toString();
    }
}
