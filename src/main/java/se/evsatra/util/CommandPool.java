package se.evsatra.util;

import javax.swing.SwingUtilities;

/**
 * A special purpose pool that only accept {@link Command} objects and guarantees
 * that potential finished() method is called on the AWT event dispatch thread.
 * <br>
 * This class starts a preset number of threads and than reuse them as need when
 * executing the commands. If all the threads in the pool are busy, the
 * CommandPool will create new ones, up to a predetermined maximum.
 * <p>
 * Use the {@link #execute} method to execute tasks.
 * <p>
 * Use {@link #kill} to kill the CommandPool and all belonging threads.
 *
 */
public class CommandPool extends ThreadPool
{
	/**
	 * Creates a pool of threads, under the control of this pool.
	 * <p>
	 * Note than arguing <code>maxThreadCount</code> that is smaller than
	 * <code>initThreadCount</code> is the same as sending in
	 * <code>maxThreadCount = initThreadCount</code>.
	 * <p>
	 * @param	initThreadCount the number of threads that are automatic
	 *					threads and get permanently started in this pool.
	 * @param	maxThreadCount the maximum number of thread that are allowed
	 *					be created to serve this pool.
	 */
	public CommandPool(int initThreadCount,int maxThreadCount)
	{
		super(initThreadCount,maxThreadCount);
	}

	/**
	 * Executes a command in the thread pool.
	 * <br>
	 * Due to implementation this method may seems useless since
	 * the basis ThreadPool class already defines an execute method
	 * supporting the same functionality. It's recommended to use this
	 * method since it only accepts Command objects, which is what this
	 * pool expects.
	 * <br>
	 * @param	cmd the Command to execute later in an allocated thread.
	 * @exception ThreadPool.Killed
	 *					thrown if this ThreadPool has been killed.
	 */
	public void execute(Command cmd) throws ThreadPool.Killed
	{
		// The cast selects ThreadPool's execute(Object) instead of calling this method again.
		execute((Object)cmd);
	}

	/**
	 * Implements version of the executeRunnableObject operation
	 * defined in the super class ThreadPool. This version does
	 * only one thing special, checks if the object about be run
	 * need a post action 'finished' to be performed on AWT-event
	 * dispatcher thread.
	 * <p>
	 * The method is called automatically by worker threads in
	 * this ThreadPool to execute the object pulled from the list
	 * of runnable objects to execute.
	 * <p>
	 * The difference from running these Runnable compared to Command object
	 * is that the Command object might have customized routines allocated
	 * to it. Besides the execute-method there is also a finished-method,
	 * which is executed on the event dispatch thread if the Command asks for it.
	 * @param	obj	the Command to execute.
	 */
	protected void executeRunnableObject(Object obj)
	{
		// The cast is outside the try block. An object that is not a Command throws here, and
		// finished is never called.
		final Command cmd = (Command)obj; // Expect Command object
		// Only Exception is caught. An Error still runs finished through the finally block, then
		// propagates to the worker thread.
		try
		{
			cmd.execute();
		}
		catch(Exception e)
		{
			System.err.println("ThreadPool: Error running " + obj);
			System.err.println(e);
			e.printStackTrace(System.err);
		}
		finally
		{
			// At this stage we check if the Command specifecally asked
			// to issue the finished command on us - or if it's expected
			// that the finished-method of this Command object actually
			// should be called on the Dispatch-thread.
			// Note finished is called independent of if execution of the
			// run-method succeeded or not.
			runFinished(cmd);
		} // finally
	}

	/**
	 * Call the finished-method on the argumented object.
	 * If asked for, execute finished on event-dispatch thread.
	 *
	 * @param	cmd the Command to execute finished on.
	 */
	private void runFinished(Command cmd)
	{
		// check if command asked for finished on dispatch thread
		if( cmd.runFinishedOnDispatchThread())
		{
			// The anonymous class reads cmd, which is why cmd is declared final.
			Runnable doRunFinished = new Runnable() {
				public void run() {
					cmd.finished();
				}
			};
			// invokeLater returns at once, so finished may run after this worker has taken its
			// next command.
			SwingUtilities.invokeLater(doRunFinished);
		}
		else
		{
			// Runs on the pool thread. An exception thrown here escapes executeRunnableObject.
			cmd.finished();
		}
	}

} // class CommandPool
