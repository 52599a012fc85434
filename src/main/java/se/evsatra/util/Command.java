package se.evsatra.util;

/**
 * A command run by a {@link CommandPool}. The pool calls {@link #execute} on
 * one of its threads and then {@link #finished}, on the AWT event dispatch
 * thread if {@link #runFinishedOnDispatchThread} returns true.
 */
public interface Command
{
	/**
	 * Does the work of this command. Called on a thread of the pool.
	 */
	public void execute();

	/**
	 * Called when execute has returned, whether it succeeded or not.
	 */
	public void finished();

	/**
	 * Tells if finished should be called on the event dispatch thread.
	 *
	 *@return true to call finished on the event dispatch thread, false to
	 *				call it on the pool thread.
	 */
	public boolean runFinishedOnDispatchThread();

} // interface Command
