/*
 * Extracts outgoing references from an HTML stream. parse tokenizes the reader, turns each tag
 * token into an HTMLTag, and for tag types that carry links resolves an attribute through
 * createUrl, recording each result with a plain, inline or composite reference type. A base tag
 * replaces the resolution context for later tags, and an opening script tag causes later start
 * tags to be ignored until its end tag. Parse and URL errors are collected with the tokenizer's
 * line number instead of being thrown, and links and errors are returned together in a
 * ParseResult. main fetches a URL, prints the links found and times two parses.
 */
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
import java.util.Iterator;
import java.util.List;

/**
 * Parser implementation designed to extract links from HTML documents.
 */
public class HTMLParser implements Parser {

   public HTMLParser() {
   }//constructor

   public ParseResult parse(URL url, Reader stream) throws IOException {
      // Relative references resolve against context, which starts as the document URL and changes
      // only when a base tag appears.
      URL context = url;
      HTMLStreamTokenizer tok = new HTMLStreamTokenizer(stream);
      List<TypedUrl> urls = new ArrayList<TypedUrl>();
      List<String> errors = new ArrayList<String>();
      // While this is set, start tags are ignored, but end tags are still examined so the closing
      // script tag can clear it.
      boolean script = false;
      for (int ttype = tok.nextToken(); ttype != HTMLStreamTokenizer.TT_EOF; ttype = tok.nextToken()) {
         if (ttype == HTMLStreamTokenizer.TT_TAG) {
            try {
               HTMLTag tag = HTMLTag.parseTag(tok.getStringValue());
               if (tag.isEndTag()) {
                  if (tag.getTagType() == HTMLTag.T_SCRIPT) {
                     script = false;
                  }
               } else if(!script) {
                  //
                  // tags inside a script are skipped
                  //
                  URL ref;
                  switch (tag.getTagType()) {
                     case HTMLTag.T_A:
                     case HTMLTag.T_AREA:
                        // href is optional here, so an anchor without one adds nothing instead of
                        // raising an error.
                        ref = createUrl(context, tag, "href", false);
                        if (ref != null) {
                           urls.add(new TypedUrl(ref, ReferenceTypes.PLAIN));
                        }
                        break;
                     case HTMLTag.T_BASE:
                        //
                        // base tag changes the context for following references
                        //
                        context = createUrl(url, tag, "href", true);
                        break;
                     case HTMLTag.T_BODY:
                        ref = createUrl(context, tag, "background", false);
                        if (ref != null) {
                           urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
                        }
                        break;
                     case HTMLTag.T_FRAME:
                     case HTMLTag.T_IFRAME:
                        // src is required for frames and images, so a missing one is reported as
                        // an error and no entry is added for that tag.
                        ref = createUrl(context, tag, "src", true);
                        urls.add(new TypedUrl(ref, ReferenceTypes.COMPOSITE));
                        break;
                     case HTMLTag.T_IMG:
                        ref = createUrl(context, tag, "src", true);
                        urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
                        // lowsrc is optional and adds a second inline entry only when present.
                        ref =createUrl(context, tag, "lowsrc", false);
                        if(ref != null) {
                           urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
                        }
                        break;
                     case HTMLTag.T_LINK:
                        ref = createUrl(context, tag, "href", false);
                        if (ref != null) {
                           urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
                        }
                        break;
                      case HTMLTag.T_SCRIPT:
                         //
                         // mark subsequent URL's as undesired
                         //
                         script = true;
                         ref = createUrl(context, tag, "src", false);
                         if(ref != null) {
                            urls.add(new TypedUrl(ref, ReferenceTypes.INLINE));
                         }
                  }//switch
               }
            } catch (HTMLParseException hpe) {
               // Errors are prefixed with the tokenizer's current line, for example "12: 'img'
               // missing src", and the loop continues with the next token.
               errors.add(tok.getLineNumber() + ": " + hpe.getMessage());
            } catch (MalformedURLException mue) {
               errors.add(tok.getLineNumber() + ": " + mue);
            }
         }
      }
      return new ParseResult(urls, errors);
   } //parse(URL, Reader)

   /**
    * Returns null for a missing optional attribute and throws HTMLParseException for a missing
    * required one.
    */
   private static URL createUrl(URL context, HTMLTag tag, String param, boolean required)
         throws MalformedURLException, HTMLParseException {
      String ref = tag.getParam(param);
      if (ref == null) {
         if(required)
         throw new HTMLParseException("'" + tag.getTagName() + "' missing " + param);
         else return null;
      }
      //ignore local anchor references.
      if (ref.length() > 0  && ref.charAt(0) == '#') {
         // A reference such as "#top" points inside the current document, so the context URL
         // itself is returned.
         return context;
      }
      //query-only refs are resolved against the context path
      if (ref.length() > 0 && ref.charAt(0) == '?') {
         // For "?q=1" with context path /dir/page.html, ref becomes "/dir/page.html?q=1", keeping
         // the page path while supplying the new query.
         ref = context.getPath() + ref;
      }
      URL url = new URL(context, ref);

      //strip off the anchor part of the file
      String file = url.getFile();
      int hashIx = file.indexOf('#');
      if (hashIx != -1) {
         file = file.substring(0, hashIx);
      }
      //canonicalize file
      file = UrlUtil.canonicalForm(file);

      // Resolving the canonical file against url keeps its protocol, host and port.
      return new URL(url, file);
   } //createUrl(URL, HTMLTag, String, boolean)

   public static void main(String[] args) throws Throwable {
      // args[0] must be an absolute URL; a second connection is opened later because the first
      // reader is consumed by the first parse.
      URL url = new URL(args[0]);
      URLConnection conn = url.openConnection();
      HTMLParser p = new HTMLParser();
      BufferedReader reader =
            new BufferedReader(new InputStreamReader(conn.getInputStream()));
      // The timer starts after the stream has been opened, so the printed times cover only the
      // parse.
      long time0 = System.currentTimeMillis();
      ParseResult pr = p.parse(url, reader);
      long time1 = System.currentTimeMillis();
      List urls = pr.getUrls();
      Iterator itr = urls.iterator();
      while (itr.hasNext()) {
         System.out.println(itr.next());
      }
      System.out.println("\nfirst parse time: " + (time1 - time0));
      conn = url.openConnection();
      reader =
            new BufferedReader(new InputStreamReader(conn.getInputStream()));
      time0 = System.currentTimeMillis();
      p.parse(url, reader);
      time1 = System.currentTimeMillis();
      System.out.println("\nsecond parse time: " + (time1 - time0));
   } //main

}
