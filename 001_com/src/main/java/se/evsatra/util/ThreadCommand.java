package se.evsatra.util;

import java.util.Observable;

import javax.swing.SwingUtilities;

/**
 * A class which executes a command in a separate thread.
 * The {@link ThreadCommand#execute()} method has to be implemented for this class.
 * To start, call {@link ThreadCommand#start()}.
 * To process the result from this operation, implement the {@link ThreadCommand#finished()} method.
 * <P>
 * To execute a ThreadCommand, call its start() method. That will run the execute()
 * method in a separate thread, and afterwards the finished() method on the event dispatch thread.
 */

public abstract class ThreadCommand extends Observable implements Runnable {
   
   private Thread cmdThread;
   private Exception saveException;
   private Object lock;
   
   public static void invokeAndWait(final ThreadCommand cmd, int maxTimeToWait) throws InterruptedException {

      if (SwingUtilities.isEventDispatchThread()) {

         throw new Error("ThreadCommand: Cannot call invokeAndWait from "
                              + "the event dispatcher thread");
      }

      Object lock = new Object() {
         @Override
         public String toString() {
            return "ThreadCommand.invokeAndWait() lock for " + cmd;
         }
      };

      synchronized (lock) {
         cmd.start(lock);
         lock.wait(maxTimeToWait);
      }
   }           // invokeAndWait

   /**
    * Constructs an object that will execute it's operation when calling 
    * {@link ThreadCommand#start()}.
    */
   public ThreadCommand() {

      this(null);
   }

   /**
    * Constructs an object that will execute it's operation when calling 
    * {@link ThreadCommand#start()}, synchronized on the given lock while
    * the execution is running. 
    */
   public ThreadCommand(Object lock) {

      this.lock = lock;
      cmdThread = new Thread(this);
      cmdThread.setPriority(Thread.NORM_PRIORITY - 1);
   }           // constructor

   /**
    * Starts the background execution thread.
    */
   public void start() {

      cmdThread.start();
   }           // start

   /**
    * Starts the background execution thread. When the execution is done, the 
    * lock will be notifed.    
    * @see ThreadCommand#ThreadCommand(Object)
    * @see Object#notify()
    */
   public void start(Object lock) {

      this.lock = lock;
      cmdThread.start();
   }            // start

   /**
    * Stops the execution thread.
    */
   public void stop() {

      Thread tmp = cmdThread;

      cmdThread = null;

      if (tmp != null) {
         tmp.interrupt();
      }
   }           // stop

   /**
    * Returns if this execution thread is still running or not.
    */
   public boolean isRunning() {

      return (cmdThread != null);
   }           // isRunning

   /**
    * Sets an exception. Used by the execute() when something goes wrong.
    */
   public void setException(Exception ex) {

      saveException = ex;
   }           // setException

   /**
    * Returns an exception (if one was set by the execute() method) or null.
    */
   public Exception getException() {

      return saveException;
   }           // getException

   /**
    * Execute something in a separate thread.
    */
   protected abstract void execute();

   /**
    * Prcoesses the result after the execute() method. Optional.
    */
   protected void finished() {
   }         // finished

   /**
    * Runs the command; invoked by the execution thread.
    */
   public void run() {

      java.lang.Thread.currentThread().yield();
      if (lock == null) {
         runExecute();
      } else {
         runExecuteWithLock();
      }

      cmdThread = null;
   }           // run

   private void runFinished() {

      Runnable doRunFinished = new Runnable() {
         public void run() {
            finished();
         }
      };


      SwingUtilities.invokeLater(doRunFinished);
   }      // runFinished

   private void runExecute() {

      try {
         execute();
      } catch (Exception e) {

         // do nothing
      } finally {
         runFinished();
      }

   }      // runExecute()
   private void runExecuteWithLock() {

      synchronized (lock) {
         try {
            execute();
         } catch (Exception e) {

            // do nothing
         } finally {
            runFinished();

            if (lock != null) {
               lock.notify();
            }
         }
      }
   }
}
