package com.valrirex.net.http.auth;

import java.util.ArrayList;

/**
 *	Parses an authenticate header such as <code>Digest realm="a", nonce="b", qop="auth,auth-int"</code>
 * into keys and values: the scheme is the first key (without value), quoted values lose their quotes.
 */
public class HeaderParser {

	private ArrayList keys = new ArrayList();
	private ArrayList values = new ArrayList();

	public HeaderParser(String raw) {
		int len = raw.length();
		int i = 0;
		while (i < len) {
			// skip the separators
			while (i < len && (raw.charAt(i) <= ' ' || raw.charAt(i) == ',')) i++;
			if (i == len)
				break;
			int start = i;
			while (i < len && raw.charAt(i) > ' ' && raw.charAt(i) != ',' && raw.charAt(i) != '=') i++;
			String key = raw.substring(start, i);
			String value = null;
			while (i < len && raw.charAt(i) == ' ') i++;
			if (i < len && raw.charAt(i) == '=') {
				i++;
				while (i < len && raw.charAt(i) == ' ') i++;
				if (i < len && raw.charAt(i) == '"') {
					StringBuffer buf = new StringBuffer();
					for (i++; i < len && raw.charAt(i) != '"'; i++) {
						// A backslash takes the next character literally; a backslash that ends
						// the input is kept.
						if (raw.charAt(i) == '\\' && i + 1 < len)
							i++;
						buf.append(raw.charAt(i));
					}
					// Skips the closing quote; an unterminated quoted value takes the rest of the
					// input.
					i++;
					value = buf.toString();
				}
				else {
					start = i;
					while (i < len && raw.charAt(i) > ' ' && raw.charAt(i) != ',') i++;
					value = raw.substring(start, i);
				}
			}
			// Duplicate keys are kept in order, and findValue returns the first.
			keys.add(key);
			values.add(value);
		}
	}

	/**
	 * Returns the i-th key, or null if there are fewer keys.
	 */
	public String findKey(int i) {
		return i < keys.size() ? (String) keys.get(i) : null;
	}

	/**
	 * Returns the value of the key (ignoring case), or null if the key is absent or has no value.
	 */
	public String findValue(String key) {
		for (int i = 0; i < keys.size(); i++) {
			if (key.equalsIgnoreCase((String) keys.get(i)))
				return (String) values.get(i);
		}
		return null;
	}
}
