package se.evsatra.util;

import java.util.Observable;

import javax.swing.SwingUtilities;

/**
 * An auxiliary class for writing applications in an eventdriven mode
 * where all GUI actions have to be performed on one thread (the event
 * thread). This class makes it easy to spawn separate threads that
 * do work in the background.
 * Use this class as your base-class.
 * A thread is started by calling start();
 * When the thread finishes the finished() method is called on the event thread.
 * A running thread can be aborted by calling {@link #stop}.
 * You should override the execution method
 * for your thread, instead of overriding <code>ThreadCommand.run</code>
 * directly. Any exception in the execution method is caught and
 * handled automatically.
 * <p>
 * Note) This implementation of ThreadCommand also include the special static method
 * {@link #invokeAndWait} that allows the Thread to start and the external thread
 * to wait until the object has been executed or run-out the post-maximum
 * time-out.
 *
 */
public abstract class ThreadCommand extends Observable implements Runnable
{

	/**
	* Static factory method for executing this command, but make sure
	* that the thread that calls for the execution waits here.
	* <br>
	* This routine can be used for synchronized requests. It must not be
	* called from the main dispatch-thread.
	* For the extra information about error execution, take a closer look
	* into the executed object.
	* <br>
	* The argumented ThreadCommand should not run if isRunning() is true -
	* see this method before using the object.
	*
	*@param	cmd the command to execute together with the external 'wait' request.
	*@param maxTimeToWait the maximum number of milli-seconds to wait for remote
	*							services, use 0 to wait for ever.
 	*
 	*@exception InterruptedException
	*/
	public static void invokeAndWait(final ThreadCommand cmd,int maxTimeToWait)
		throws InterruptedException
		{
		if(SwingUtilities.isEventDispatchThread())
			{
			// Waiting here on the dispatch thread would block the finished()
			// call that is posted to the same thread, so refuse it.
			throw(new Error("ThreadCommand: Cannot call invokeAndWait from the event dispatcher thread"));
			}
		else
			{
			Object lock = new Object()
				{
				public String toString()
					{
					return("ThreadCommand.invokeAndWait() lock for "+cmd);
					}
				};
			// The lock is held before the command thread starts. The worker's notify needs this
			// lock, so it cannot fire before wait has released it, and the signal is never lost.
			synchronized(lock)
				{
				cmd.start(lock);	// Start ongoing thread, use event-dispatch thread when reporter finished
				// wait(0) has no time limit. On timeout this returns while the command may still
				// be running, so check isRunning or getException afterwards. finished() is only
				// posted before the notify, so it may not have run yet when this returns.
				lock.wait(maxTimeToWait);
				}
			} // else
		}

	private volatile Thread cmdThread;
	private Exception saveException;
	private Object lock;

	/**
	 * Create a ThreadCommand object, prepared for execution.
	 * When the running of the thread is done then finished()
	 * will be called on the event thread.
	 * Use the start() or the static invokeAndWait method to
	 * start a ThreadCommand.
	 */
	public ThreadCommand()
	{
		this(null);
	}

	/**
	 * Constructs an object that will execute it's operation when calling
	 * {@link ThreadCommand#start()}, synchronized on the given lock while
	 * the execution is running.
	 */
	public ThreadCommand(Object lock)
	{
		this.lock = lock;
		// There is one thread per object. Thread.start throws IllegalThreadStateException on a
		// second start, so a command runs at most once.
		cmdThread = new Thread(this);
		// One step below normal priority, so background work gives way to the event thread.
		cmdThread.setPriority(Thread.NORM_PRIORITY-1);
	}

	/**
	 * Start the thread so that execute() will
	 * run in a separate background thread.
	 * Note that finished will be issued on the event-dispatch thread anyway.
	 */
	 public void start()
	 {
	 	cmdThread.start();
	 }

	/**
	* Version of the default <code>start</code> method that executes
	* while holding the given lock and notifies it when done.
	* It is called by the static <code>invokeAndWait</code> method (it's
	* better to use that one instead).
	*
	*@param	lock a non-null lock object to be used during the
	*				execution of the thread.
	*
	*@see #invokeAndWait
	*/
	public void start(Object lock)
	{
		// The lock is stored before the thread starts, so run sees it.
		this.lock = lock;
		cmdThread.start();
	}

	/**
	 * Stops the ongoing thread if one is running.
	 * There is no guarantee when the thread will stop.
	 * finished() will be called on the event thread when stop
	 * returns or the thread is interrupted.
	 * If you need real mutual exclusion then use the event thread.
	 */
	public void stop()
	{
		Thread tmp = cmdThread;
		cmdThread = null;

		// tmp might be null due to a race condition
		if (tmp != null)
		{
			// This only interrupts. execute stops early only if it checks the interrupt flag or is
			// blocked in an interruptible call. isRunning is false from here on, even while
			// execute is still going.
			tmp.interrupt();
		}
	}

	/**
	 *  Returns true if this ThreadCommand is running otherwise false.
	 */
	public boolean isRunning()
	{
		// This is also false once run has returned.
		return cmdThread != null;
	}

	/**
	 * Sets any exception that occured during the
	 * running of this ThreadCommand.
	 * The method may be called by the execute method of a
	 * derived class.
	 *
	 */
	public void setException(Exception ex)
	{
		this.saveException = ex;
	}

	/**
	 * Returns any exception that occured during the
	 * execute() method of this ThreadCommand.
	 * If no exception occured then this method
	 * returns null.
	 */
	public Exception getException()
	{
		return saveException;
	}

	/**
	 * This method should do the work that this thread should do. It will be called in a separate
	 * thread when the thread starts.
	 * It should not call methods that interact with the GUI,
	 * not even indirectly. In some java implementations those
	 * calls will block the application!
	 * If the method isn't synchronized with a lock then
	 * stop() can be called in the midlle of the work that
	 * execute() do. If stop() is called then
	 * isRunning() will immediately return false.
	 * Use {@link #setException} and {@link #getException} to handle
	 * possible errors used in the execution.
	 */
	protected abstract void execute();

	/**
	 * This method is called on the event thread
	 * when execute finishes.
	 * It should be used for changing the GUI and
	 * restoring state after execute has finished.
	 * The default implementation does nothing and is
	 * intended to be overriden.
	 */
	protected void finished()
	{
	}

	/**
	 * This method is called by the ongoing thread when it starts,
	 * Do not call this method.
	 */
	public void run()
	{
		Thread.yield(); // Do a yield, let method be allocated if needed
		
		// A command built with a lock runs execute while holding that lock and notifies it when
		// done, even when started with start().
		if(null==lock) runExecute(); else runExecuteWithLock();

		// The field is cleared after finished() has been posted, not after it has run.
		cmdThread = null;
	}

	// Post the finish action to the event dispatch thread.
	private void runFinished()
	{
		Runnable doRunFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		// invokeLater returns at once; finished() runs later on the event thread, after any events
		// already queued.
		SwingUtilities.invokeLater(doRunFinished);
	}
	
	// run method implementation when lock not need.
	private void runExecute()
	{
		try
		{
			execute(); // Run main action
		}
		catch(Exception e)
		{
			// Just return, not depending on execute to catch exceptions and
			// take other actions. And to make this easy it's recommended
			// to use setException for doing so.
		}
		finally
		{
			// Note finished() needs to be called independent of if execution of the
			// run-method succeeded or not.
			runFinished();
		}
	}

	// run method implementation if lock need.
	private void runExecuteWithLock()
	{
		synchronized(lock)
		{
			try
			{
				// Exceptions are swallowed, but an Error is not. Either way, finally posts
				// finished() and then notify wakes a single thread waiting on the lock.
				execute();
			}
			catch(Exception e)
			{
				// Ignored, see setException.
			}
			finally
			{
				// Note finished() needs to be called independent of if execution of the
				// run-method succeeded or not.
				runFinished();
				// Finished, signal to the waiting thread.
				if(lock!=null) lock.notify();
			}
		} // synch
	}


} // class ThreadCommand
