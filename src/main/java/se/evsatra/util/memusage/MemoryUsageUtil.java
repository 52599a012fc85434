package se.evsatra.util.memusage;

import java.lang.management.ManagementFactory;

/**
 * Reads the memory usage of this JVM.
 */
public class MemoryUsageUtil {

   /**
    * Returns the current usage of the heap.
    */
   public static MemoryUsage getHeapUsage() {

      final java.lang.management.MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
      // getMax() may be -1 when the heap has no defined maximum; it is passed on unchanged.
      return new MemoryUsage("Heap", heap.getUsed(), heap.getMax());
   }
}
