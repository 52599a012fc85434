package se.evsatra.util.memusage;

import java.util.EventObject;

/**
 * Sent to a {@link MemoryUsageListener} when a memory pool has passed its usage threshold.
 */
public class MemoryUsageEvent extends EventObject {

   private final MemoryUsage memoryUsage;

   /**
    * EventObject rejects a null source with IllegalArgumentException, so an event always has a
    * source.
    */
   public MemoryUsageEvent(Object source, MemoryUsage memoryUsage) {

      super(source);
      this.memoryUsage = memoryUsage;
   }

   public MemoryUsage getMemoryUsage() {
      return memoryUsage;
   }

   @Override
   public String toString() {
      return "MemoryUsageEvent{" + memoryUsage + '}';
   }
}
