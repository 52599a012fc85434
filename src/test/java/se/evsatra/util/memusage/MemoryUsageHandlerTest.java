/*
 * Checks that a listener added to MemoryUsageHandler gets an event once the usage threshold is
 * passed, and that a threshold above 1 is refused. The threshold and the listener list are static,
 * so the test resets the threshold to 0 and removes its listener in finally.
 */
package se.evsatra.util.memusage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MemoryUsageHandlerTest {

    @Test
    void listenerHearsWhenThresholdIsPassed() throws Exception {
        final CountDownLatch alert = new CountDownLatch(1);
        final MemoryUsageEvent[] seen = new MemoryUsageEvent[1];
        MemoryUsageListener listener = new MemoryUsageListener() {
            public void memoryUsageLow(MemoryUsageEvent event) {
                seen[0] = event;
                alert.countDown();
            }
        };
        MemoryUsageHandler.addListener(listener);
        try {
            // Since 1.5 is refused, this is read as a fraction of the pool, and nearly any usage
            // passes 0.0001.
            MemoryUsageHandler.setPercentageUsageThreshold(0.0001);
            // Each of up to ten rounds asks for a collection and waits 200 ms, about 2 seconds in
            // all, and stops once the listener has been called.
            for (int i = 0; i < 10 && alert.getCount() > 0; i++) {
                System.gc();
                alert.await(200, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, alert.getCount());
            assertTrue(seen[0].toString().contains(MemoryUsageHandler.getMemoryPool().getName()), seen[0].toString());
            assertTrue(seen[0].getMemoryUsage().getUsedMemory() > 0);
        } finally {
            MemoryUsageHandler.setPercentageUsageThreshold(0);
            MemoryUsageHandler.removeListener(listener);
        }
    }

    @Test
    void thresholdAboveOneRefused() {
        assertThrows(IllegalArgumentException.class, () -> MemoryUsageHandler.setPercentageUsageThreshold(1.5));
    }
}
