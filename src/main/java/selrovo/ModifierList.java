/*
 * An immutable chain of cells where a null tail ends the list; TypeRef.toClassName walks it from
 * head to tail.
 */
package selrovo;

/**
 * A list of parsed items (modifier tokens, name parts, arguments) as a head and a tail.
 */
public class ModifierList {

    private final Object head;
    private final ModifierList tail;

    public ModifierList(Object head, ModifierList tail) {
        this.head = head;
        this.tail = tail;
    }

    public Object head() {
        return head;
    }

    public ModifierList tail() {
        return tail;
    }
}
