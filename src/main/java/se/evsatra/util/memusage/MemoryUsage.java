/*
 * Immutable snapshot of one memory pool's name with its used and maximum sizes in bytes, also
 * offered in whole megabytes.
 */
package se.evsatra.util.memusage;

public class MemoryUsage {

   private final String name;
   private final long usedMemory;
   private final long maxMemory;

   public MemoryUsage(String name, long usedMemory, long maxMemory) {
      this.name = name;
      this.usedMemory = usedMemory;
      this.maxMemory = maxMemory;
   }

   public String getName() {
      return name;
   }

   public long getUsedMemory() {
      return usedMemory;
   }

   public int getUsedMemoryMB() {
      // Integer division truncates: 3,145,727 bytes, one byte short of 3 MB, yields 2.
      return (int) (usedMemory / (1024 * 1024));
   }

   public long getMaxMemory() {
      return maxMemory;
   }

   public int getMaxMemoryMB() {
      // The same truncation applies to the maximum.
      return (int) (maxMemory / (1024 * 1024));
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append("MemoryUsage");
      sb.append("{name='").append(name).append('\'');
      sb.append(", usedMemory=").append(usedMemory);
      sb.append(", maxMemory=").append(maxMemory);
      sb.append('}');
      return sb.toString();
   }
}
