/*
 * Callback that receives an event when the monitored heap pool exceeds its threshold.
 */
package se.evsatra.util.memusage;

import java.util.EventListener;

public interface MemoryUsageListener extends EventListener {


   public void memoryUsageLow(MemoryUsageEvent memoryUsageEvent);
}
