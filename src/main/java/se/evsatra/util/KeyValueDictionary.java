package se.evsatra.util;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class implements a dictionary that keeps its key/value entries
* in a {@link java.util.Vector}, in the order they were added.
* It's a complete implementation of
* {@link java.util.Dictionary} and provides a set of methods
* to handle entries, enumerate and access data.
* <p>
* Note that lookups scan all entries, so the implementation is not as
* speed efficient as {@link java.util.Hashtable}.
*/
public class KeyValueDictionary extends Dictionary implements Serializable, Cloneable
{
	private static final int INITIAL_CAPACITY = 4;
	/**
	 * Entries are kept in insertion order, and no two entries have equal keys because put replaces
	 * an existing entry instead of appending. Every lookup is a linear scan over this vector.
	 */
	private Vector keyValues;

	/**
	 * Create an empty KeyValueDictionary with the default capacity.
	 */
	public KeyValueDictionary()
	{
		// Four is only the vector's starting capacity; the vector grows as entries are added.
		this(INITIAL_CAPACITY);
	}

	/**
	* Create an empty KeyValueDictionary with the given initial size.
	*
	*@param	initialCapacity the initial capacity for this object.
	*/
	public KeyValueDictionary(int initialCapacity)
	{
		keyValues = new Vector(initialCapacity);
	}

	/**
	* Returns the number of keys in this KeyValueDictionary.
	*
	*@return the number of keys in this KeyValueDictionary.
	*/
	public int size()
	{
		return keyValues.size();
	}

	/**
	* Test if this KeyValueDictionary maps no keys to values.
	*
	*@return true if this KeyValueDictionary maps no keys to values; false otherwise.
	*/
	public boolean isEmpty()
	{
		return keyValues.size()==0;
	}

	/**
	* Returns an enumeration of the keys in this KeyValueDictionary.
	* Use the Enumeration methods on the returned object to fetch the keys
	* sequentially.
	*
	*@return an enumeration of the keys in this KeyValueDictionary.
	*/
	public synchronized Enumeration keys()
	{
		// The enumeration reads this vector live rather than a copy, so entries added or removed
		// while it is in use change what it returns.
		return new KeyValueEnumerator(keyValues,true);
	}

	/**
	* Returns an enumeration of the values in this KeyValueDictionary.
	* Use the Enumeration methods on the returned object to fetch the elements
	* sequentially.
	*
	*@return an enumeration of the values in this KeyValueDictionary.
	*/
	public synchronized Enumeration elements()
	{
		return new KeyValueEnumerator(keyValues,false);
	}

	/**
	* Returns the value associated with the key in this KeyValueDictionary.
	*
	*@param  key a key in this KeyValueDictionary.
	*
	*@return the value of this key or null if not found.
	*/
	public Object get(Object key)
	{
		KeyValueEntry tmp = getKeyValueEntry(key);
		if (tmp==null) return null;
		return tmp.value;
	}

	/**
	* Associate the given key to the value. The key cannot be null.<br>
	* The value cannot be null.<br>
	* If the key already exists in the KeyValueDictionary its value for the key is replaced.<br>
	* The value can be retrieved by calling the get method with a key
	* that is equal to the original key.
	*
	*@param  key the KeyValueDictionary key.
	*@param  value the value.
	*
	*@return the previous value of the specified key in this KeyValueDictionary,
	*	 or null if it did not have one.
	*
	*@exception NullPointerException if the key and/or value is null.
	*/
	public Object put(Object key, Object value)
	{
		// Null values are refused so that a null from get or remove can only mean the key is
		// absent.
		if (key==null || value==null)
		{
		  throw new NullPointerException();
		}

		// Update or add?
		int index = indexOf(key);

		// Edit existing?
		if (index>=0)
		{
			// The value is replaced in place. The key object stored first is kept, even though an
			// equal but different key object was passed.
			KeyValueEntry oldEntry = (KeyValueEntry)keyValues.elementAt(index);
			Object old = oldEntry.value;
			oldEntry.value = value;
			return old;
		}
		else // Add new
		{
			KeyValueEntry newEntry = new KeyValueEntry(key,value);
			keyValues.addElement(newEntry);
		}
		return (null);
	}

	/**
	* Removes the key (and its corresponding value) from this
	* KeyValueDictionary. This method does nothing if the key is not in the
	* KeyValueDictionary.
	*
	*@param  key the key that needs to be removed.
	*
	*@return the value to which the key had been mapped in this
	*		 KeyValueDictionary, or null if the key did not have a mapping.
	*/
	public Object remove(Object key)
	{
		int index = indexOf(key);
		if (index>=0)
		{
			KeyValueEntry old = (KeyValueEntry)keyValues.elementAt(index);

			// Later entries move down one place, so the indexes used by getKeyAt and getValueAt
			// shift after a removal.
			keyValues.removeElementAt(index);
			return(old.value);
		}
		return null;
	}

	/**
	* Changes the key in this KeyValueDictionary.
	* This method will do nothing if the key is not in the KeyValueDictionary.
	*
	*@param  key the existing key that needs to be changed.
	*@param  newKey the new key that needs to replace the old one.
	*
	*/
	public void changeKey(Object key, Object newKey)
	{
		int index = indexOf(key);
		if (index>=0)
		{
			KeyValueEntry e = (KeyValueEntry)keyValues.elementAt(index);
			e.key = newKey;
		}
	}

	/**
	* Returns the key at the specified index in this dictionary.
	* The index has to be limited by {@link #size}.
	* The first key is at index 0.
	*
	* @param	index check key at this location (first is 0).
	*@return the key without removal.
	*
	*@exception ArrayIndexOutOfBoundsException
	*/
	public final synchronized Object getKeyAt(int index)
	{
		// The index follows insertion order. An index outside 0 to size()-1 throws from
		// Vector.elementAt.
		return getElementAt(index,true);
	}

	/**
	* Returns the value at the specified index in this dictionary.
	* The index has to be limited by {@link #size}.
	* The first value is at index 0.
	*
	* @param	index check value at this location (first is 0).
	*@return the value without removal.
	*
	*@exception ArrayIndexOutOfBoundsException
	*/
	public final synchronized Object getValueAt(int index)
	{
		return getElementAt(index,false);
	}

	/**
	*  Createing a shallow copy of this KeyValueDictionary.
	*
	*@return a clone of this KeyValueDictionary.
	*/
	public synchronized Object clone()
	{
		try
		{
			KeyValueDictionary v = (KeyValueDictionary) super.clone();
			// Each entry is copied because put changes entry values in place. Shared entries would
			// let a put on the clone change the original. Keys and values themselves are shared.
			v.keyValues = new Vector(keyValues.size());
			for (Enumeration e = keyValues.elements(); e.hasMoreElements();)
			{
				KeyValueEntry entry = (KeyValueEntry)e.nextElement();
				v.keyValues.addElement(new KeyValueEntry(entry.key,entry.value));
			}
			return v;
		}
		catch (CloneNotSupportedException e)
		{
			// This shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	/**
	* Returns a string representation of this KeyValueDictionary.
	*
	*@return a string representation.
	*/
	public synchronized String toString()
	{
		// For an empty dictionary max is -1, the loop never runs, and the result is "{}".
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		// Both enumerations walk the same vector in the same order, so the n-th key pairs with the
		// n-th value.
		Enumeration k = keys();
		Enumeration e = elements();

		buf.append("{");
		for (int i = 0; i <= max; i++)
		{
			String key = k.nextElement().toString();
			String value = e.nextElement().toString();
			buf.append(key + "=" + value);

			if (i < max)
			{
				buf.append(", ");
			}
		}
		buf.append("}");
		return buf.toString();
	}

	private KeyValueEntry getKeyValueEntry(Object key)
	{
		int index = indexOf(key);
		if (index>=0) return (KeyValueEntry)keyValues.elementAt(index);
		return null;
	}


	// Scan list and find pos of entry if it exists.
	// A temporary entry holding the key is used for the comparison.
	private int indexOf(Object key)
	{
		// The probe's value does not matter, because KeyValueEntry equality compares keys only.
		KeyValueEntry tmp = new KeyValueEntry(key,null);
		return keyValues.indexOf(tmp);
	}

	// Return key or value at index.
	private Object getElementAt(int index, boolean getKey)
	{
		KeyValueEntry tmp = (KeyValueEntry)keyValues.elementAt(index);
		return getKey ? tmp.key : tmp.value;
	}

} // class KeyValueDictionary
