package se.evsatra.util;

import java.util.LinkedList;

/**
 * A thread pool. A class which maintains a number of threads
 * that execute queued runnable objects.
 */
public class ThreadPool extends ThreadGroup {

   private LinkedList runnableList;
   private int maxSize, currentSize;
   private int noOfThreadsBusy;
   private boolean isKilled = false;
   private static int staticCount = 0;

   /**
    * Thrown when an operation is executed on a killed ThreadPool.
    */
   public class Killed extends RuntimeException {

      Killed() {

         super("Tried to execute operation on a killed ThreadPool");
      }           // constructor
   }           // class Killed

   /**
    * Private helper class.
    */
   private class WorkThread extends Thread {

      WorkThread(int threadId) {

         super(ThreadPool.this, ThreadPool.this.getName() + ".Thread-"
                                    + threadId);
         start();
      }           // constructor

      @Override
      public void run() {

         try {
            while (true) {
               if (ThreadPool.this.isKilled) {
                  break;
               }
               Object obj = getNextRunnableObject();

               ThreadPool.this.noOfThreadsBusy++;
               executeRunnableObject(obj);
               ThreadPool.this.noOfThreadsBusy--;
            }
         } catch (InterruptedException e) {
         } catch (ThreadPool.Killed e) {
         }
      }           // run

      void startRunnable(Runnable r) {

         try {
            r.run();
         } catch (Exception e) {
            System.err.println("ThreadPool: Error running " + r);
            System.err.println(e.toString());
            e.printStackTrace(System.err);
         }
      }           // startRunnable
   }           // class WorkThread

   /**
    * Constructs the pool.
    * @param initialCapacity Number of initial threads to start from the beginning.
    * @param maxCapacity Max number of threads. 
    */
   public ThreadPool(int initialCapacity, int maxCapacity) {

      super("ThreadPool-" + staticCount++);
      this.maxSize = maxCapacity;
      if (maxSize < initialCapacity) {
         maxSize = initialCapacity;
      }
      this.currentSize = initialCapacity;
      runnableList = new LinkedList();
      for (int i = 0; i < currentSize; i++) {
         new WorkThread(i);
      }
   }           // constructor

   /**
    * Execute the following runnable in a thread.
    * @throws ThreadPool.Killed if ThreadPool is killed. 
    */
   public void execute(Runnable r) throws ThreadPool.Killed {

      execute((Object) r);
   }           // execute

   protected synchronized void execute(Object obj)
           throws ThreadPool.Killed {


      if (isKilled) {
         throw new ThreadPool.Killed();
      }

      runnableList.addLast(obj);

      if ((this.currentSize < this.maxSize) && (noOfThreadsBusy >= currentSize)) {
         new WorkThread(this.currentSize++);
      }
      notify();
   }           // execute

   /**
    * Kills the thread pool.
    */
   public synchronized void kill() {

      isKilled = true;
      runnableList.clear();
      notifyAll();
   }           // kill

   private synchronized Object getNextRunnableObject()
           throws InterruptedException, ThreadPool.Killed {


      if (isKilled) {
         throw new ThreadPool.Killed();
      }

      while (runnableList.size() == 0) {
         wait();
         if (isKilled) {
            throw new ThreadPool.Killed();
         }

      }
      Object obj = runnableList.removeFirst();
      return obj;
   }           // getNextRunnableObject

   /**
    * Runs the runnable object in the calling thread.
    * This method should not get called from a client program.
    * Errors are printed to STDERR.
    */
   protected void executeRunnableObject(Object obj) {

      try {
         ((Runnable) obj).run();
      } catch (Exception e) {
         System.err.println("ThreadPool: Error running " + obj);
         System.err.println(e.toString());
         e.printStackTrace(System.err);
      }
   }           // executeRunnableObject

   /**
    * Testrunning the ThreadPool. The runnable objects has a 1 second sleep inside.
    * The ThreadPool has a minimum of 1 and maximum 2 threads, so the what will be 
    * executed execution in parallell and what will wait is possible to identify in the output.
    * <P>
    * When done, it will kill the pool.
    */
   public static class Test {

      /**
       * Tester.
       */
      private static ThreadPool pool = new ThreadPool(1, 2);

      public static void main(String[] rr) {

         Test test = new Test();

         Runnable r1 = test.create("run1");
         Runnable r2 = test.create("run2");
         Runnable r3 = test.create("run3");

         pool.execute(r1);
         pool.execute(r2);
         pool.execute(r3);

         try {
            Thread.currentThread().sleep(5000);
         } catch (InterruptedException e) {
         }

         pool.kill();
      }           // main

      private Runnable create(final String id) {

         return new Runnable() {
            public void run() {
               System.out.println("Starting " + id);
               try {
                  Thread.currentThread().sleep(1000);
               } catch (InterruptedException e) {
               }
               System.out.println("Stopping " + id);
            }
         };
      }           // create
   }           // class ThreadPool.Test
}           // class ThreadPool
