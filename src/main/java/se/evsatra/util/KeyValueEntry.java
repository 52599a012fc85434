package se.evsatra.util;

import java.io.Serializable;

/**
 * A key and its value, as held by {@link KeyValueDictionary}.
 * Two entries are equal when their keys are equal, whatever their values.
 */
class KeyValueEntry implements Serializable
{
	Object key;
	Object value;

	KeyValueEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public boolean equals(Object obj)
	{
		// Equality and hash depend on the key alone, so a probe entry with any value finds the
		// stored entry.
		return (obj instanceof KeyValueEntry) && key.equals(((KeyValueEntry)obj).key);
	}

	public int hashCode()
	{
		return key.hashCode();
	}

} // class KeyValueEntry
