package com.valrirex.web;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

/**
 *	Parser to extract links from a web resource.
 */
interface Parser
{
	/**
	 * Package-private; callers obtain one through ParserFactory by MIME type name.
	 */
	ParseResult parse(URL url, Reader stream) throws IOException;
}
