package se.evsatra.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class implements a Queue by extending {@link java.util.Vector}.
 * Objects are added as the first element and removed as the last element.
 * Use the special methods {@link #add} and {@link #next} for adding and
 * removing objects in this collection, and {@link #peek} and {@link #last}
 * to look at them without removal.
 */
public class Queue extends Vector
{
	/**
	* Adds the object at the front of the queue.
	*
	*@param	item the object to add.
	*@return true, added the object.
	*/
	public synchronized boolean add(Object item)
	{
		// Inserting at index 0 shifts every element, so each add costs time proportional to the
		// queue length. Because next takes the last element, the order is first in, first out. For
		// example, add a then add b holds [b, a], and next returns a.
		insertElementAt(item,0);
		return true;
	}
	
	/**
	* Fetches and removes the next object in the queue.
	*
	*@return  the next object.
	*
	*@throws EmptyQueueException the Queue is empty.
	*/
	public synchronized Object next() throws EmptyQueueException
	{
		Object obj = null;
		
		try
		{
			obj = lastElement();
			removeElementAt(size()-1);
		}
		catch(NoSuchElementException e) {
			throw new EmptyQueueException();
		}
		catch(ArrayIndexOutOfBoundsException ex) {
			// Continue, no more data
		}
		return obj;
	}
		
	/**
	* Returns the next (last) element in this queue, without removing it,
	* nor changing the position of the queue to next time.
	*
	* @return the next object.
	*
	* @throws EmptyQueueException the Queue is empty.
	*
	* @see #next
	*/
	public synchronized Object peek() throws EmptyQueueException
	{
		try
		{
			// This is the element next would return.
			return super.lastElement();
		}
		catch(NoSuchElementException e)
		{
			throw new EmptyQueueException();
		}
	}

	/**
	* Returns the last (first) element in this queue, without removing it,
	* nor changing the position of the queue to next time.
	*
	* @return the last object.
	*
	* @throws EmptyQueueException the Queue is empty.
	*
	* @see #peek
	*/
	public synchronized Object last() throws EmptyQueueException
	{
		try
		{
			// This is the element added most recently.
			return super.firstElement();
		}
		catch(NoSuchElementException e)
		{
			throw new EmptyQueueException();
		}
	}

// class Queue
}
