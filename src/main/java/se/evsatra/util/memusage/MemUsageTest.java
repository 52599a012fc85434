/*
 * Demonstrates low-memory notification: the main thread keeps growing a list of random doubles,
 * and once the heap pool passes 60% of its maximum, the registered listener empties the list,
 * requests garbage collection and prints the heap usage afterwards.
 */
package se.evsatra.util.memusage;

import java.util.LinkedList;
import java.util.List;

public class MemUsageTest {

   private final List<Double> list = new LinkedList<Double>();

   private void run() {

      while (true) {
         // Locked because the listener clears this same list from the notification thread rather
         // than from the main thread.
         synchronized (list) {
            for (int i = 0; i < 100; i++) {
               list.add(Math.random());
            }
         }
         try {
            // Adds 100 values on each 10 ms pass, so usage grows steadily until the threshold
            // fires.
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   private void handleLowMemory() {

      synchronized (list) {
         list.clear();
      }
   }

   public static void main(String[] args) {

      final MemUsageTest test = new MemUsageTest();

      se.evsatra.util.memusage.MemoryUsageHandler.setPercentageUsageThreshold(0.6);
      se.evsatra.util.memusage.MemoryUsageHandler.addListener(new se.evsatra.util.memusage.MemoryUsageListener() {
         public void memoryUsageLow(se.evsatra.util.memusage.MemoryUsageEvent memoryUsageEvent) {
            System.out.println("Memory usage low: " + memoryUsageEvent);
            test.handleLowMemory();

            System.gc();
            System.out.println("Memory usage after clean: " + MemoryUsageUtil.getHeapUsage());
         }
      });

      test.run();
   }
}
