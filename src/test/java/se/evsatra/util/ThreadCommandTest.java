/*
 * Tests ThreadCommand, whose start runs execute on a new thread and then calls finished on the
 * Swing event dispatch thread. invokeAndWait must return within its time limit even when execute
 * throws, and finished must still run on the event thread.
 */
package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class ThreadCommandTest {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static class Cmd extends ThreadCommand {
        final boolean fail;
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread executeThread;
        volatile boolean finishedOnEdt;

        Cmd(boolean fail) {
            this.fail = fail;
        }

        protected void execute() {
            executeThread = Thread.currentThread();
            if (fail) throw new IllegalStateException("expected by the test");
        }

        protected void finished() {
            finishedOnEdt = SwingUtilities.isEventDispatchThread();
            done.countDown();
        }
    }

    @Test
    void executeOnOwnThreadFinishedOnEventThread() throws Exception {
        Cmd cmd = new Cmd(false);
        cmd.start();
        assertTrue(cmd.done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), cmd.executeThread);
        assertTrue(cmd.finishedOnEdt);
        // Polls up to 500 times at 10 ms, about 5 seconds, because the latch opening does not mean
        // isRunning is already false.
        for (int i = 0; i < 500 && cmd.isRunning(); i++) Thread.sleep(10); // cleared after finished() is posted
        assertFalse(cmd.isRunning());
    }

    @Test
    void invokeAndWaitReturnsAfterAFailingExecute() throws Exception {
        Cmd cmd = new Cmd(true);
        ThreadCommand.invokeAndWait(cmd, 5000);
        assertNotNull(cmd.executeThread);
        // Awaits the latch instead of assuming finished has already run when invokeAndWait
        // returns.
        assertTrue(cmd.done.await(5, TimeUnit.SECONDS));
        assertTrue(cmd.finishedOnEdt);
    }
}
