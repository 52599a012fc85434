package se.evsatra.util;

import java.util.LinkedList;

/**
 * This class starts a preset number of threads and than reuse them as need when
 * executing the runnable objects (that are requests to the pool). If all the
 * threads in the pool are busy, the ThreadPool will create new ones, up to a
 * predetermined maximum.
 * <p>
 * Use the {@link #execute} method to execute tasks. It will start using one of
 * the automatic thread to execute the task and will keep those tasks in a list
 * if no free threads exist.
 * <p>
 * Use {@link #kill} to kill the ThreadPool and all belonging threads.
 * <p>
 * Find a temporary test routine at the end of this class.
 *
 */
public class ThreadPool extends ThreadGroup
{
	/**
	 * This only gives each pool a distinct group name: ThreadPool-0, ThreadPool-1 and so on.
	 */
	static private int staticCount = 0;
	private LinkedList runnableList;
	/**
	 * Counts workers currently running a task. execute reads it to decide whether to add a thread,
	 * under the pool monitor.
	 */
	private int noOfThreadsBusy;
	private int maxSize;
	private int currentSize;
	private boolean isKilled = false;

	/**
	 * Creates a pool of threads, under the control of this pool.
	 * <p>
	 * Note than arguing <code>maxCapacity</code> that is smaller than
	 * <code>initialCapacity</code> is the same as sending in
	 * <code>maxCapacity = initialCapacity</code>.
	 * <p>
	 * @param	initialCapacity the number of threads that are automatic
	 *					threads and get permanently started in this pool.
	 * @param	maxCapacity the maximum number of thread that are allowed
	 *					be created to serve this pool.
	 */
	public ThreadPool(int initialCapacity,int maxCapacity)
	{
		super("ThreadPool-"+staticCount++);
		maxSize = maxCapacity;
		// Example: ThreadPool(3, 2) starts three threads and allows at most three.
		if(maxSize < initialCapacity) maxSize = initialCapacity;
		// The initial threads start in the constructor and then wait for work. Threads are never
		// removed except by kill.
		currentSize = initialCapacity;
		runnableList = new LinkedList();
		// award automatic threads to this pool
		for(int i=0;i<currentSize;i++) new WorkThread(this,i);
	}

	/**
	 * Executes a task in the thread pool.
	 * <br>
	 * The task is run by one of the threads already allocated by this pool
	 * instead of a newly created thread.
	 * <br>
	 * @param	r the Runnable to start up executed in an allocated thread.
	 * @exception ThreadPool.Killed
	 *					thrown if this ThreadPool has been killed.
	 */
	public void execute(Runnable r) throws Killed
	{
		execute((Object)r);
	}

	/**
	 * This is the same request as the execute(Runnable) version, but called
	 * with other overloading-parameters. The method is the original one
	 * also used to execute instances of the Command extension.
	 * <p>
	 * There is a slight difference between the cost for executing these
	 * Runnable compared to Command objects, in that the Command might have
	 * customized routines allocated to it. An run-method normally provided
	 * also in this case, but the execute may also post-execute the finished-method.
	 * In that case the finished-method will be executed by WorkThreads on
	 * that event-dispatcher thread.
	 * <p>
	 * Exposed to subclass which later on indicate the object to execute
	 * using executeRunnableObject.
	 *
	 * @param	obj the object to execute by this ThreadPool
	 *								(must be able to run using <code>executeRunnableObject
	 * </code>, default is that this object inherit the
	 * <code>java.lang.Runnable</code> class).
	 */
	protected synchronized void execute(Object obj) throws Killed
	{
		// A new thread is added only when every thread is busy and the size is below the maximum;
		// otherwise the task waits in the list. With (1, 2), a second task while one runs adds a
		// second thread, and a third task waits. notify then wakes one idle worker.
		if(isKilled) throw(new Killed(this));
		// Add to list
		runnableList.addLast(obj);
		// if all threads are busy add new thread, if allowed to
		if(currentSize < maxSize &&  noOfThreadsBusy >= currentSize)
		{
			// create new thread that will run the added runnable object
			new WorkThread(this,currentSize++);
		}
		// notify one waiting thread that work has arrived
		notify();
	}

	/**
	 * Kills the ThreadPool. Pending requests are discarded; idle threads
	 * die at once and busy threads die after their current request.
	 */
	public synchronized void kill()
	{
	  isKilled = true;
		// Pending tasks are dropped. notifyAll wakes every idle worker, which sees isKilled and
		// ends through Killed.
		runnableList.clear();
		notifyAll();
	}

	// Called by a specific thread to fetch an runnable that is to be executed.
	//This method block until such an operation is possible - unless the pool has been killed.
	private synchronized Object getNextRunnableObject() throws InterruptedException, Killed
	{
		if (isKilled) throw new Killed(this);
		// A loop rather than an if, because another worker may take the item first, and wait may
		// return without a notify.
		while(runnableList.size()==0)
		{
			// wait releases the pool monitor, so execute and kill can run meanwhile.
			wait();
			if (isKilled) throw new Killed(this);
		}
		// Tasks are taken in the order they were submitted.
		return runnableList.removeFirst();
	}

	/**
	 * Implements the executeRunnableObject operation called from your WorkThreads,
	 * that execute the runnable objects that arrive in TheadPool. The call of
	 * this method is thread withing those WorkThread instances.
	 * <br>
	 * The default implementation runs the passed object perform a .<code>run</code>
	 * on the object.
	 * <p>
	 * The method is called automatically by worker threads in
	 * this ThreadPool to execute the object pulled from the list
	 * of runnable objects to execute.
	 * <p>
	 * If the argumented object is a Command then the method should override
	 * this method and check Command.runFinishedOnDispatchThread. This is what
	 * the CommandPool provided else from ThreadPool do.
	 *
	 * @param	obj	the object to execute - is removed from the pool storage
	 *									the second this method gets the execute mark.
	 */
	protected void executeRunnableObject(Object obj)
	{
		try
		{
			((Runnable)obj).run();
		}
		catch(Exception e)
		{
			// The exception is printed and the worker goes on to the next task.
			System.err.println("ThreadPool: Error running " + obj);
			System.err.println(e);
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Special exception that's thrown when trying to execute tasks
	 * via a already killed ThreadPool.
	 */
	public static class Killed extends RuntimeException
	{
		private final ThreadPool pool;

		Killed(ThreadPool pool)
		{
			super("Tried to execute operation on a killed ThreadPool");
			this.pool = pool;
		}

	}

	/**
	 * Automatic ThreadPool worker. Instances of this class should
	 * only exist when needed/initialized from the ThreadPool.
	 */
	private static class WorkThread extends Thread
	{
		// Save owner ThreadPool
		private final ThreadPool pool;

		//The thread pool executing thread
		WorkThread(ThreadPool pool,int threadId)
		{
			// The worker joins the pool's thread group and gets a name like ThreadPool-0.Thread-1.
			super(pool,pool.getName() + ".Thread-" + threadId); // Set thread group
			this.pool = pool;
			// The thread starts from the constructor, so creating a WorkThread is enough to add a
			// worker.
			start();
		}

		public void run()
		{
			try
			{
				// The flag is checked only between tasks, so a kill ends a busy worker after its
				// current task.
				while(!pool.isKilled)
				{
					Object obj = pool.getNextRunnableObject();
					synchronized (pool)
					{
						// A worker counts as busy only after it has taken a task.
						pool.noOfThreadsBusy++;
					}
					// Run the specified object; a kill only takes effect
					// after it has finished.
					pool.executeRunnableObject(obj);
					synchronized (pool)
					{
						pool.noOfThreadsBusy--;
					}
				}
			}
			catch(InterruptedException e)
			{
			  // No one interrupt. Do nothing, thread will die.
			}
			catch(Killed e)
			{
				// Pool killed. Do nothing, thread will die.
			}
		}

		void startRunnable(Runnable r)
		{
			try
			{
				r.run(); // start ongoing execution
			}
			catch(Exception e)
			{
				System.err.println("ThreadPool: Error running " + r);
				System.err.println(e);
				e.printStackTrace(System.err);
			}
		}

	} // class WorkThread

	/**
	 * Testrunning the ThreadPool. The runnable objects has a 1 second sleep inside.
	 * The ThreadPool has a minimum of 1 and maximum 2 threads, so the what will be
	 * executed execution in parallell and what will wait is possible to identify in the output.
	 * <P>
	 * When done, it will kill the pool.
	 */
	public static class Test
	{
		/**
		 * Tester.
		 */
		private static ThreadPool pool = new ThreadPool(1,2);

		public static void main(String[] args)
		{
			Test test = new Test();

			Runnable r1 = test.create("run1");
			Runnable r2 = test.create("run2");
			Runnable r3 = test.create("run3");

			// exec tasks.
			pool.execute(r1);
			pool.execute(r2);
			pool.execute(r3);

			// let the tasks run before killing the pool.
			try
			{
				// This gives three one-second tasks on at most two threads time to finish before
				// the kill.
				Thread.currentThread().sleep(5000L);
			}
			catch(InterruptedException e)
			{
			}
			pool.kill();
		}

		private Runnable create(String id)
		{
			return new Runnable()
				{
				public void run()
					{
					System.out.println("Starting "+id);
					try
						{
						Thread.currentThread().sleep(1000L);
						}
					catch(InterruptedException e)
						{
						}
					System.out.println("Stopping "+id);
					}
				};
		}
	} // class Test
} // class ThreadPool
