/*
 * Checks that IntQueue returns values first in, first out when enqueues and dequeues interleave,
 * and after it has run empty.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;

class IntQueueTest {

    @Test
    void keepsFirstInFirstOutAcrossInterleavedUse() {
        IntQueue queue = new IntQueue();
        queue.enqueue(1);
        queue.enqueue(2);
        assertEquals(1, queue.dequeue());
        queue.enqueue(3);
        assertEquals(2, queue.dequeue());
        assertEquals(3, queue.dequeue());
        assertTrue(queue.isEmpty());
        // The queue stays usable after it empties, and a dequeue on an empty queue throws
        // NoSuchElementException.
        queue.enqueue(4);
        assertEquals(4, queue.dequeue());
        assertThrows(NoSuchElementException.class, queue::dequeue);
    }
}
