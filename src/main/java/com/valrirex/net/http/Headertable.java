package com.valrirex.net.http;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Headertable {
	/**
	 * Table storing a list of Strings indexed by case-insensitive keys.
	 *
	 * The Hashtable maps from CIString to a list of strings (ArrayList). The case of the
	 * original keys is preserved so that it can be reconstructed when required.
	 */

	CIHashtable headers;

	public Headertable() {
		headers = new CIHashtable();
	}
	
	/**
	 * Retrieve the first string in the list of values for the
	 * key <I>key</I>.
	 * <P>
	 * @param key Key to index the hashtable with.
	 * @return First string value indexed by <I>key</I>, or
	 * <I>null</I> if no value was present.
	 */
	public String getHeader(String key) {
		ArrayList values = (ArrayList) headers.get(key);
		if (values != null) {
			// Lists are only created by setHeader and addHeader, and both add a value first, so
			// index 0 always exists.
			return (String) values.get(0);
		}
		return null;
	}

	/**
	 * Return the list of strings contained for the key <I>key</I>.
	 * @param key Key to index the hashtable with.
	 * @return List of strings for the key <I>key</I>. If no
	 * values are set, then an empty array is returned.
	 */
	public String[] getHeaderValues(String key) {
		ArrayList values = (ArrayList) headers.get(key);
		if(values == null) return new String[0];
		String[] result = new String[values.size()];
		// toArray fills the presized array and returns it, so callers get a new array rather than
		// the stored list.
		result = (String[]) values.toArray(result);
		return result;
	}

	/**
	 * Set the list of values for the key <I>key</I> to a one
	 * element list containing the string <I>value</I>.
	 * <P>
	 * @param key Key to index the hashtable with.
	 * @param value String to be the first String in the list
	 * indexed by <I>key</I>.
	 */
	public void setHeader(String key, String value) {
		ArrayList values = new ArrayList<>();
		values.add(value);
		// Replaces every earlier value for the key with this one.
		headers.put(key, values);
	}


	/**
	 * Add value for a key associated with header lines
	 * @param key The key to index with
	 * @param value The value to add
	 */
	public void addHeader(String key, String value) {
		// Hashtable methods lock on the table itself, so holding its monitor makes the lookup and
		// the insert one step. Without it, two callers could each create a list and one value
		// would be lost.
		synchronized (headers) {
			ArrayList values = (ArrayList) headers.get(key);
			if (values == null) {
				values = new ArrayList();
				headers.put(key, values);
			}
			values.add(value);
		}
	}

	/**
	 * Check if a header is present.
	 * <P>
	 * @param key Key indexing the header.
	 * @return Whether the header is stored.
	 */
	public boolean containsHeader(String key) {
		return headers.get(key) != null;
	}

	public Enumeration getHeaderNames() {
		return headers.keys();
	}

	public int size() {
		// Counts distinct keys, not values.
		return headers.size();
	}

	final class CIHashtableEnumeration implements Enumeration {
		Enumeration HTEnum;
		public CIHashtableEnumeration(Enumeration enumer) {
			HTEnum = enumer;
		}
		public boolean hasMoreElements() {
			return HTEnum.hasMoreElements();
		}
		public Object nextElement() {
			Object tmp = HTEnum.nextElement();
			// Keys stored through the inherited put(Object, Object) are not CIString and pass
			// through unchanged.
			if (tmp instanceof CIString) {
				return ((CIString)tmp).getString();
			}
			else {
				return tmp;
			}
		}
	}

	/**
	 * CIHashtable is an extension of the Hashtable class which
	 * provides support for case-insensitive String keys.
	 * Only the basic functionality of Hashtables are replaced,
	 * i.e. init, get, put...
	 */
	class CIHashtable extends Hashtable {

		public CIHashtable(int size, float loadFactor) {
			super(size, loadFactor);
		}

		public CIHashtable(int size) {
			super(size);
		}

		public CIHashtable() {
			super();
		}

		/**
		 * 
		 * Retrieves item from hashtable. CIHashtable assumes
		 * that keys are case-insensitive String values.
		 * Item is converted case-insensitive key of type CIString.
		 * 
		 * @param key Case-insensitive key of item.
		 */
		public Object get(String key) {
			// These overload Hashtable's Object methods rather than override them, so only calls
			// whose key has the static type String get wrapped in CIString. A key typed as Object
			// reaches Hashtable unwrapped.
			return super.get(new CIString(key));
		}

		/**
		 * 
		 * Puts item in hashtable. CIHashtable assumes
		 * that keys are case-insensitive String values.
		 * Item is converted to CIString, which
		 * handles case-insensitive comparisons with other
		 * Strings, and is thus placed at a case-insensitive
		 * key. The original key is stored so that future calls to
		 * keys() give out a readable list of keys.
		 * 
		 * @param key Case-insensitive key of item.
		 * @param val Item to store at its key
		 */
		public Object put(String key, Object val) {
			return super.put(new CIString(key), val);
		}

		public boolean containsKey(String key) {
			return super.containsKey(new CIString(key));
		}

		public Object remove(String key) {
			return super.remove(new CIString(key));
		}

		public Enumeration keys() {
			return new CIHashtableEnumeration(super.keys());
		}

	}
}
