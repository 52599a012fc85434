package com.valrirex.web;

import java.util.HashMap;
import java.util.Map;

class ParserFactory {

  private static final Map<String, Parser> parsers = new HashMap<String, Parser>();

  static {
    parsers.put(MimeTypes.getType(MimeTypes.HTML), new HTMLParser());
  }

  static Parser getParser(String mimeType) {
    return mimeType != null ? parsers.get(mimeType) : null;
  }
}
