/*
 * A first-in first-out queue of ints, held as a chain of IntNode links. enqueue adds at tail and
 * dequeue takes from head, and dequeue on an empty queue can throw NoSuchElementException.
 */
package selrovo;

import java.util.NoSuchElementException;

class IntQueue {

    private IntNode head;
    private IntNode tail;

    void enqueue(int value) {
        int mode = FlowSwitch.enqueueMode();
        IntNode next = new IntNode(value, null);
        if (mode == 0) {
            if (tail != null)
                IntNode.link(tail, next);
            tail = next;
            // An existing head remains the oldest value, so head is set only for the first node.
            if (head != null) return;
        } else if (tail != null) return;
        head = next;
    }

    boolean isEmpty() {
        return head == null;
    }

    int dequeue() {
        int mode = FlowSwitch.dequeueMode();
        if (mode != 0 && head == null)
            throw new NoSuchElementException();
        int i = IntNode.value(head);
        head = IntNode.next(head);
        if (mode != 0 && head != null) return i;
        tail = null;
        return i;
    }

}
