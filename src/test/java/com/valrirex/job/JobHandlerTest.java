/*
 * Tests JobHandler, which runs installed Jobs on a pool of threads in order of priority and
 * reports their life to JobListeners. Before each test a handler with one pool thread is started,
 * and after it the handler is killed. Its listener writes lines such as "started 0" to log, so
 * tests can check which events came and in what order. The JobController that install returns
 * starts, halts, resumes, aborts and joins one job, and the log shows that job ids begin at 0 for
 * each handler.
 */
package com.valrirex.job;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobHandlerTest {
    private JobHandler handler;
    /**
     * Synchronized because listeners write from pool threads while the test thread reads.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void startHandler() {
        // The first argument is the number of pool threads, here one, so jobs run one at a time.
        handler = new JobHandler(1, 50);
        handler.addJobListener(new JobListener() {
            public void jobWasStarted(JobEvent e) { log.add("started " + e.getId()); }
            public void jobWasHalted(JobEvent e) { log.add("halted " + e.getId()); }
            public void jobWasResumed(JobEvent e) { log.add("resumed " + e.getId()); }
            public void jobWasAborted(JobEvent e) { log.add("aborted " + e.getId()); }
            public void jobWasCompleted(JobEvent e) { log.add("completed " + e.getId()); }
            public void jobInternalFailure(JobEvent e) { log.add("failure " + e.getId() + " " + e.getException().getMessage()); }
        });
        handler.startHandler();
    }

    @AfterEach
    void killHandler() {
        handler.kill();
    }

    private Job job(Runnable body) {
        return new Job() {
            public void run() { body.run(); }
        };
    }

    /** Holds the single pool thread until released, so that later jobs queue up. */
    private CountDownLatch occupyPool() throws InterruptedException {
        // The test waits on running so the pool thread is surely busy before returning; the job
        // waits at most 5 seconds on release so the thread ends even if a test never releases it.
        CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
        handler.install(job(() -> {
            running.countDown();
            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        }), 100).start();
        assertTrue(running.await(5, TimeUnit.SECONDS));
        return release;
    }

    @Test
    void installedJobRunsSpawnsChildrenAndIsHeard() throws Exception {
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        List<String> queue = Collections.synchronizedList(new ArrayList<>());
        JobController c = handler.install(new Job() {
            public void run() {
                ran.add("parent");
                for (int i = 0; i < 2; i++) {
                    String name = "child" + i;
                    // Spawned jobs run after the parent on the single thread, in spawn order.
                    spawn(job(() -> ran.add(name)));
                }
            }
        }, 1);
        // Added before start so that it hears every queue change from the first enqueue.
        c.addQueueListener(e -> queue.add(e.getNumWaiting() + "/" + e.getNumInProgress()));
        c.start();
        c.join();
        assertEquals(List.of("parent", "child0", "child1"), ran);
        assertEquals(JobController.COMPLETED, c.getState());
        // The spawned children add no started or completed events of their own; only the installed
        // job is reported.
        assertEquals(List.of("started " + c.getId(), "completed " + c.getId()), log);
        // waiting/in progress: enqueue, unblock, parent taken, two spawns, two children taken, end
        assertEquals(List.of("1/0", "1/0", "0/1", "1/1", "2/1", "1/1", "0/1", "0/0"), queue);
    }

    @Test
    void higherPriorityRunsFirst() throws Exception {
        // While the one thread is held, the three started jobs queue up; once released, priority 5
        // runs first, then the two priority 1 jobs in the order they were started.
        CountDownLatch release = occupyPool();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        JobController low = handler.install(job(() -> ran.add("low")), 1);
        JobController high = handler.install(job(() -> ran.add("high")), 5);
        JobController same = handler.install(job(() -> ran.add("low2")), 1);
        low.start();
        high.start();
        same.start();
        release.countDown();
        low.join();
        high.join();
        same.join();
        assertEquals(List.of("high", "low", "low2"), ran);
    }

    @Test
    void haltStopsJobAtFlowControlUntilResumed() throws Exception {
        AtomicInteger count = new AtomicInteger();
        JobController c = handler.install(new Job() {
            public void run() {
                for (int i = 0; i < 100000; i++) {
                    doFlowControl();
                    count.incrementAndGet();
                    try { Thread.sleep(1); } catch (InterruptedException e) { }
                }
            }
        }, 1);
        // A job that has not been started cannot be halted.
        assertThrows(IllegalStateException.class, c::halt);
        c.start();
        Thread.sleep(50);
        // The job stops at its next doFlowControl call, so count must not grow while halted; the
        // sleeps give it time to reach that call.
        c.halt();
        Thread.sleep(50);
        int halted = count.get();
        Thread.sleep(100);
        assertEquals(halted, count.get());
        c.resume();
        // Polls up to about a second for the resumed job to count again.
        for (int i = 0; i < 100 && count.get() == halted; i++) Thread.sleep(10);
        assertTrue(count.get() > halted);
        c.abort();
        c.join();
        assertEquals(List.of("started 0", "halted 0", "resumed 0", "aborted 0"), log);
        // Once aborted, a job can no longer be resumed.
        assertThrows(IllegalStateException.class, c::resume);
    }

    @Test
    void abortEndsRunningJobAndFreesBlockingThread() throws Exception {
        CountDownLatch blocking = new CountDownLatch(1), never = new CountDownLatch(1);
        JobController stuck = handler.install(new Job() {
            public void run() {
                // callingBlocking and completedBlocking bracket a wait the job cannot leave on its
                // own; abort ends the job while its thread is still inside that wait.
                callingBlocking();
                blocking.countDown();
                try { never.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                completedBlocking();
            }
        }, 1);
        stuck.start();
        assertTrue(blocking.await(5, TimeUnit.SECONDS));
        stuck.abort();
        stuck.join();
        assertEquals(JobController.ABORTED, stuck.getState());
        // the pool's only thread was blocked, a new one takes the next job
        CountDownLatch next = new CountDownLatch(1);
        handler.install(job(next::countDown), 1).start();
        assertTrue(next.await(5, TimeUnit.SECONDS));
        // Lets the stuck thread go on; even after it reaches completedBlocking, no completed event
        // is logged for the aborted job.
        never.countDown();
        assertFalse(log.contains("completed 0"));
    }

    @Test
    void jobListenersMayRemoveThemselvesWhileHearingAnEvent() throws Exception {
        JobListener once = new JobListener() {
            public void jobWasStarted(JobEvent e) { handler.removeJobListener(this); }
            public void jobWasHalted(JobEvent e) { }
            public void jobWasResumed(JobEvent e) { }
            public void jobWasAborted(JobEvent e) { }
            public void jobWasCompleted(JobEvent e) { }
            public void jobInternalFailure(JobEvent e) { }
        };
        handler.addJobListener(once);
        // The same listener is added twice and removes itself while hearing the start; the log
        // listener must still hear both events.
        handler.addJobListener(once);
        JobController c = handler.install(job(() -> { }), 1);
        c.start();
        c.join();
        assertEquals(List.of("started 0", "completed 0"), log);
    }

    @Test
    void jobsRunOneAfterAnotherOnTwoThreadsWithoutDeadlock() {
        // Two threads; 3000 jobs installed, started and joined one after another, with the
        // preemptive timeout failing the test rather than letting a deadlock hang it.
        JobHandler two = new JobHandler(2, 5);
        two.startHandler();
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                for (int i = 0; i < 3000; i++) {
                    JobController c = two.install(job(() -> { }), 1);
                    c.start();
                    c.join();
                }
            });
        } finally {
            two.kill();
        }
    }

    @Test
    void failingJobIsReportedAndPoolGoesOn() throws Exception {
        JobController bad = handler.install(job(() -> { throw new IllegalStateException("boom"); }), 1);
        bad.start();
        bad.join();
        // The failure is polled for up to about a second, so the test does not rely on it being
        // logged before join returns.
        for (int i = 0; i < 100 && !log.contains("failure 0 boom"); i++) Thread.sleep(10);
        assertTrue(log.contains("failure 0 boom"), log.toString());
        // After a job throws, the pool still runs the next job to completion.
        JobController next = handler.install(job(() -> { }), 1);
        next.start();
        next.join();
        assertEquals(JobController.COMPLETED, next.getState());
    }
}
