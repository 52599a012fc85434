/*
 * Runs the demo main in ThreadPool.Test with its output captured and checks that each of its three
 * tasks prints a start line and a stop line. Also checks that a killed pool throws
 * ThreadPool.Killed on execute.
 */
package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;

import org.junit.jupiter.api.Test;

class ThreadPoolTest {

    @Test
    void testMainRunsItsThreeTasks() throws Throwable {
        String s = ToolOutput.of(ThreadPool.Test::main);
        for (String id : new String[] {"run1", "run2", "run3"}) {
            assertTrue(s.contains("Starting " + id + "\n"), s);
            assertTrue(s.contains("Stopping " + id + "\n"), s);
        }
        // at most two threads: the third task waits for one of the first two
        assertTrue(s.indexOf("Stopping") < s.indexOf("Starting run3"), s);
    }

    @Test
    void killedPoolRefusesWork() {
        ThreadPool pool = new ThreadPool(1, 1);
        pool.kill();
        assertThrows(ThreadPool.Killed.class, () -> pool.execute(() -> { }));
    }
}
