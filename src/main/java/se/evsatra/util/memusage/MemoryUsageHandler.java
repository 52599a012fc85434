/*
 * Bridges JMX heap-threshold notifications to plain listeners through a singleton created when the
 * class loads. The constructor picks a heap pool and registers a callback on the platform memory
 * bean. setPercentageUsageThreshold arms that pool. When the JVM reports the threshold exceeded, a
 * MemoryUsage snapshot is wrapped in an event and sent to every listener. The listener list is
 * copy-on-write: each change replaces it under the lock, and dispatch iterates a snapshot without
 * holding the lock.
 */
package se.evsatra.util.memusage;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class MemoryUsageHandler {


   private static final MemoryUsageHandler instance = new MemoryUsageHandler();
   private final MemoryPoolMXBean memoryPool;
   private List<MemoryUsageListener> listenerList = new ArrayList<MemoryUsageListener>(0);

   private MemoryUsageHandler() {

      // The pool is chosen before init so that it is in place for the notification callback, which
      // reads it.
      memoryPool = findTenuredGenPool();

      init();
   }

   public static void setPercentageUsageThreshold(double percentage) {
      instance.doSetPercentageUsageThreshold(percentage);
   }

   public static void addListener(MemoryUsageListener listener) {
      instance.doAddListener(listener);
   }

   public static void removeListener(MemoryUsageListener listener) {
      instance.doRemoveListener(listener);
   }

   public static MemoryPoolMXBean getMemoryPool() {
      return instance.memoryPool;
   }

   private void init() {

      final MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
      final NotificationEmitter emitter = (NotificationEmitter) mbean;
      emitter.addNotificationListener(new NotificationListener() {
         public void handleNotification(Notification n, Object hb) {
            // Other notification types, such as collection-threshold ones, are ignored.
            if (n.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
               final String poolName = memoryPool.getName();
               final long usedMemory = memoryPool.getUsage().getUsed();
               final long maxMemory = memoryPool.getUsage().getMax();
               final MemoryUsageEvent event = new MemoryUsageEvent(MemoryUsageHandler.this,
                                                                   new MemoryUsage(poolName, usedMemory, maxMemory));
               doSendEvent(event);
            }
         }
      }, null, null);
   }

   private void doSetPercentageUsageThreshold(double percentage) {

      if (percentage > 1.0d) {
         throw new IllegalArgumentException("Percentage must be <= 1.0");
      }
      // Zero or a negative value sets the threshold to zero, which the JMX API defines as
      // disabling usage threshold checking for the pool.
      if (percentage <= 0.0d) {
         memoryPool.setUsageThreshold(0);
      } else {
         long maxMemory = memoryPool.getUsage().getMax();
         // For example, a 1,000 MB maximum at 0.6 gives a 600 MB threshold, with any fractional
         // byte truncated.
         long warningThreshold = (long) (maxMemory * percentage);
         memoryPool.setUsageThreshold(warningThreshold);
      }
   }

   private MemoryPoolMXBean findTenuredGenPool() {

      for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
         // Returns the first heap pool, in platform order, that supports usage thresholds; if none
         // does, the constructor and therefore class initialisation fail.
         if ((pool.getType() == MemoryType.HEAP) && pool.isUsageThresholdSupported()) {
            return pool;
         }
      }
      throw new AssertionError("Could not find tenured memory pool");
   }

   private void doAddListener(MemoryUsageListener listener) {

      synchronized (this) {
         // Copying into a new list instead of editing in place lets doSendEvent iterate its
         // snapshot while listeners are being changed.
         final List<MemoryUsageListener> newList = new ArrayList<MemoryUsageListener>(listenerList.size() + 1);
         newList.addAll(listenerList);
         newList.add(listener);
         listenerList = newList;
      }
   }

   private void doRemoveListener(MemoryUsageListener listener) {

      synchronized (this) {
         final List<MemoryUsageListener> newList = new ArrayList<MemoryUsageListener>(listenerList);
         // Runs backwards so removals don't shift indices still to be visited; every entry
         // identical to the listener is dropped, not just the first.
         for (int i = newList.size() - 1; i >= 0; i--) {
            MemoryUsageListener li = newList.get(i);
            if (li == listener) {
               newList.remove(i);
            }
         }
         listenerList = newList;
      }
   }

   private void doSendEvent(MemoryUsageEvent event) {

      if (event == null) {
         return;
      }
      final List<MemoryUsageListener> currentList;
      synchronized (this) {
         currentList = listenerList;
      }
      for (int i = 0, size = currentList.size(); i < size; i++) {
         MemoryUsageListener li = currentList.get(i);
         try {
            // Exceptions from one listener are swallowed so the remaining listeners still receive
            // the event.
            li.memoryUsageLow(event);
         } catch (Exception e) {
            // ignore
         }
      }
   }

}
