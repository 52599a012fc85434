package se.evsatra.util;

/**
 * Thrown by the methods of {@link Queue} to tell that the queue is empty.
 */
public class EmptyQueueException extends RuntimeException
{
	/**
	 * Creates an EmptyQueueException with no detail message.
	 */
	public EmptyQueueException()
	{
	}

} // class EmptyQueueException
