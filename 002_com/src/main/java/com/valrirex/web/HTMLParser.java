package com.valrirex.web;

import com.valrirex.html.HTMLParseException;
import com.valrirex.html.HTMLStreamTokenizer;
import com.valrirex.html.HTMLTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser implementation designed to extract links from HTML documents.
 */
class HTMLParser implements Parser
{
	public ParseResult parse(URL url, Reader stream) throws IOException
	{
		URL							context		= url;
		HTMLStreamTokenizer			tok			= new HTMLStreamTokenizer(stream);
		ArrayList					urls		= new ArrayList();
		ArrayList					errors		= new ArrayList();
		HTMLTag						tag			= null;
		URL							ref 		= null;
		int							ttype 		= 0;
		boolean						script		= false;
		//
		ttype = tok.nextToken();
		// -1 marks the end of the stream
		while (ttype != -1)
		{
			// -3 marks a tag token
			if (ttype == -3)
			{
				try
				{
					tag = HTMLTag.parseTag(tok.getStringValue());
					//
					if (tag.isEndTag())
					{
						if (tag.getTagType() == 81)
							script = false;
					}
					//
					// tags inside a script are skipped
					//
					else if (!script)
					{
						switch (tag.getTagType())
						{
							case 1:
							case 6:
								ref = createUrl(context, tag, "href", false);
								if (ref != null)
									urls.add(new TypedUrl(ref, ReferenceTypes.PLAIN));
								break;
							case 10:
								//
								// base tag changes the context for following references
								//
								context = createUrl(url, tag, "href", true);
								break;
							case 16:
								ref = createUrl(context, tag, "background", false);
								if (ref != null)
									urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
								break;
							case 38:
								ref = createUrl(context, tag, "src", true);
								urls.add(new TypedUrl(ref, ReferenceTypes.COMPOSITE));
								break;
							case 50:
								ref = createUrl(context, tag, "src", true);
								urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
								ref = createUrl(context, tag, "lowsrc", false);
								if (ref != null)
									urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
								break;
							case 58:
								ref = createUrl(context, tag, "href", false);
								if (ref != null)
									urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
								break;
							case 81:
								//
								// mark subsequent URL's as undesired
								//
								script = true;
								//
								ref = createUrl(context, tag, "src", false);
								if (ref != null)
									urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
								break;
						}
					}
				}
				catch (HTMLParseException hpe)
				{
					errors.add(tok.getLineNumber() + ": " + hpe.getMessage());
				}
				catch (MalformedURLException mue)
				{
					errors.add(tok.getLineNumber() + ": " + mue);
				}
			}
			//
			ttype = tok.nextToken();
		}
		//
		return new ParseResult(urls, errors);
	}

	private static final URL createUrl(URL context, HTMLTag tag, String param,
		boolean required) throws MalformedURLException, 
		HTMLParseException
	{
		String ref = tag.getParam(param);
		if (ref == null)
		{
			if (required)
				throw new HTMLParseException("'" + tag.getTagName() + "' missing " + param);
			else
				return null;
		}
		if ((ref.length() > 0) && (ref.charAt(0) == '#')) 
		{
			return context;
		}
		URL url = new URL(context, ref);
		String file = url.getFile();
		int hashIx = file.indexOf('#');
		if(hashIx != -1)
		{
			file = file.substring(0,hashIx);
		}
		file = UrlUtil.canonicalForm(file);
		url = new URL(url,file);
		return url;
	}


	public static void main(String[] args) throws Throwable
	{
		URL url = new URL(args[0]);
		URLConnection conn = url.openConnection();
		HTMLParser p = new HTMLParser();
		ParseResult pr = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		long time0 = System.currentTimeMillis();
		pr = p.parse(url, reader);
		long time1 = System.currentTimeMillis();
		List urls = pr.getUrls();
		for (int i = 0; i < urls.size(); i++)
		{
			System.out.println(urls.get(i));
		}
		System.out.println("\nfirst parse time: " + (time1 - time0));
		conn = url.openConnection();
		reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		time0 = System.currentTimeMillis();
		p.parse(url, reader);
		time1 = System.currentTimeMillis();
		System.out.println("\nsecond parse time: " + (time1 - time0));
	}
}
