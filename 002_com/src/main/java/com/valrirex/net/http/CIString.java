package com.valrirex.net.http;

/**
 * CIString provides a case insensitive String wrapper for use
 * as keys in Hashtables.
 */

final class CIString {

	private String string;
	private int hash;

	private static final char lc[] = new char[256];

	static {
		for (char i = 0; i < 256; i++)
			lc[i] = Character.toLowerCase(i);
	}

	public CIString(String str) {
		string = str;
		hash = calcHashCode(str);
	}

	public final String getString() {
		return string;
	}

	public int hashCode() {
		return hash;
	}

	private static final int calcHashCode(String str) {
		int hash = 0;
		char[] llc = lc;

		int len = str.length();

		for (int i = 0; i < len; i++) {
			hash = 31 * hash + llc[str.charAt(i)];
		}

		return hash;
	}

	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof CIString)
				return string.equalsIgnoreCase(((CIString) obj).string);
			else if (obj instanceof String)
				return string.equalsIgnoreCase((String) obj);
		}
		return false;
	}

	public String toString() {
		return string;
	}

}
