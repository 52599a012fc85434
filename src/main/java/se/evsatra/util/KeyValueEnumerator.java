package se.evsatra.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates the keys or the values of a vector of {@link KeyValueEntry},
 * in the order of the vector.
 */
class KeyValueEnumerator implements Enumeration
{
	private Vector entries;
	private boolean keys;
	private int index = 0;

	/**
	 *@param	entries the KeyValueEntry objects to enumerate.
	 *@param	keys true to enumerate the keys, false for the values.
	 */
	KeyValueEnumerator(Vector entries, boolean keys)
	{
		this.entries = entries;
		this.keys = keys;
	}

	public boolean hasMoreElements()
	{
		// The size is read on every call, so the enumeration follows later changes to the vector
		// instead of its size at creation.
		return index < entries.size();
	}

	public Object nextElement()
	{
		if (index >= entries.size()) throw new NoSuchElementException("KeyValueEnumerator");
		// The index advances only after the bounds check, so a failed call leaves the position
		// unchanged.
		KeyValueEntry entry = (KeyValueEntry)entries.elementAt(index++);
		return keys ? entry.key : entry.value;
	}

} // class KeyValueEnumerator
