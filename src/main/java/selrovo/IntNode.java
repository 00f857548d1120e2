/*
 * A singly linked node holding one int; only its next link can change, through link, and the
 * static accessors read both fields.
 */
package selrovo;

/**
 * A link of IntQueue.
 */
final class IntNode {

    private final int value;
    private IntNode next;

    IntNode(int value, IntNode next) {
        this.value = value;
        this.next = next;
    }

    static void link(IntNode node, IntNode next) {
        node.next = next;
    }

    static int value(IntNode node) {
        return node.value;
    }

    static IntNode next(IntNode node) {
        return node.next;
    }
}
