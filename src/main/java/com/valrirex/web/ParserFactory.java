package com.valrirex.web;

import java.util.Hashtable;

/**
 * Factory class providing parser implementations for declared mime types.
 */
class ParserFactory
{
	private static final Hashtable parsers = new Hashtable();

	static
	{
		// This single instance is shared by every caller.
		parsers.put(MimeTypes.getType(MimeTypes.HTML), new HTMLParser());
	}

	static Parser getParser(String mimeType)
	{
		// Keyed by exact MIME name, such as "text/html"; unregistered types give null.
		return (mimeType != null) ? (Parser) parsers.get(mimeType) : null;
	}
}
