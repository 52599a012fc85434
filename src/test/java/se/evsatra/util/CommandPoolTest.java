/*
 * Checks that a CommandPool runs each Command's execute on one of its own threads and then calls
 * finished: on the Swing event dispatch thread only when runFinishedOnDispatchThread returns true,
 * and otherwise on that same pool thread, even after execute throws. Each Cmd records the threads
 * it ran on and counts down a latch in finished, so the test waits on both latches before reading
 * those fields.
 */
package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class CommandPoolTest {

    static {
        // Set before any test runs, so the event dispatch thread can start without a display.
        System.setProperty("java.awt.headless", "true");
    }

    static class Cmd implements Command {
        final boolean onDispatch;
        final boolean fail;
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread executeThread;
        volatile Thread finishedThread;
        volatile boolean finishedOnEdt;

        Cmd(boolean onDispatch, boolean fail) {
            this.onDispatch = onDispatch;
            this.fail = fail;
        }

        public void execute() {
            executeThread = Thread.currentThread();
            if (fail) throw new IllegalStateException("expected by the test");
        }

        public void finished() {
            finishedThread = Thread.currentThread();
            finishedOnEdt = SwingUtilities.isEventDispatchThread();
            done.countDown();
        }

        public boolean runFinishedOnDispatchThread() {
            return onDispatch;
        }
    }

    @Test
    void finishedRunsOnDispatchThreadOnlyWhenAsked() throws Exception {
        CommandPool pool = new CommandPool(1, 2);
        try {
            Cmd edt = new Cmd(true, false);
            Cmd here = new Cmd(false, true);
            pool.execute(edt);
            pool.execute(here);
            assertTrue(edt.done.await(5, TimeUnit.SECONDS));
            assertTrue(here.done.await(5, TimeUnit.SECONDS));
            // The thread that ran execute must belong to the pool itself, which shows the pool is
            // the thread group of its workers.
            assertSame(pool, edt.executeThread.getThreadGroup());
            assertTrue(edt.finishedOnEdt);
            // a failing execute still gets finished, on the pool thread
            assertFalse(here.finishedOnEdt);
            assertSame(here.executeThread, here.finishedThread);
        } finally {
            // Stops the pool threads even when an assertion fails, so they do not outlive the
            // test.
            pool.kill();
        }
    }
}
