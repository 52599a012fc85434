/*
 * Checks that Queue hands items back in the order they were added, and that peek and last read the
 * two ends without removing anything. It also checks that next, peek and last each throw
 * EmptyQueueException on an empty queue.
 */
package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueueTest {

    @Test
    void firstInFirstOut() {
        Queue q = new Queue();
        q.add("a");
        q.add("b");
        q.add("c");
        assertEquals("a", q.peek());
        assertEquals("c", q.last());
        assertEquals("a", q.next());
        assertEquals("b", q.next());
        assertEquals("c", q.next());
    }

    @Test
    void emptyQueueThrows() {
        Queue q = new Queue();
        assertThrows(EmptyQueueException.class, q::next);
        assertThrows(EmptyQueueException.class, q::peek);
        assertThrows(EmptyQueueException.class, q::last);
    }
}
