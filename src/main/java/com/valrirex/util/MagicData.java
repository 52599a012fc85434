/*
 * Guesses a MIME type from the first bytes of a stream. getMimeType reads one block and runs
 * checkMagic against the static table of Magic rows, which compare strings, byte sequences or
 * 32-bit big-endian integers at fixed offsets. If no row matches, AsciiMagic looks for known
 * keywords among whitespace-separated tokens in the first 1024 bytes, and otherwise decides text
 * versus binary from the byte values. Results are appended to a StringBuffer passed down the
 * chain, and each check's boolean return says whether it wrote anything. Table order matters
 * because the first match wins and rows flagged as continuations refine the row just before them.
 */
package com.valrirex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MagicData is a class which is used internaly to read file headers
 * in order to determine the mime type of a file.
 */
class MagicData 
{
  /**
   * Each row is offset, continuation flag, type, match text and MIME type. A flagged row only
   * counts right after a matched unflagged row. For example, a ".snd" header followed by the
   * integer 1 at offset 12 gives audio/basic, while "RIFF" followed by "WAVE" at offset 8 gives
   * audio/x-wav. A winning row with an empty MIME string yields an empty result.
   */
  static private Magic[] magic = {
    // Java
    new Magic (0, false, Magic.SHORT,  "0xcafe", ""),
    new Magic (2, true,  Magic.SHORT,  "0xbabe", "application/java"),
    new Magic (0, false, Magic.SHORT,  "0xaced0005", "application/x-java-serialized-object"),

    // Audio formats
    new Magic (0, false, Magic.STRING, ".snd", "audio/unknown"),
    new Magic (12,true,  Magic.LONG,   "1", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "2", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "3", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "4", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "5", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "6", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "7", "audio/basic"),
    new Magic (12,true,  Magic.LONG,   "23", ""),

    new Magic (8, false, Magic.STRING, "AIFF", "audio/x-aiff"),
    new Magic (8, false, Magic.STRING, "AIFC", "audio/x-aiff"),
    new Magic (8, false, Magic.STRING, "8SVX", "audio/x-aiff"),
    new Magic (0, false, Magic.STRING, "MThd", "audio/unknown"),
    new Magic (0, false, Magic.STRING, "CTMF", "audio/unknown"),
    new Magic (0, false, Magic.STRING, "SBI", "audio/unknown"),
    new Magic (0, false, Magic.STRING, "Creative Voice File", "audio/unknown"),
    new Magic (0, false, Magic.STRING, "RIFF", "audio/unknown"),
    new Magic (8, true, Magic.STRING, "WAVE","audio/x-wav"),

    // Image formats
    new Magic (0, false, Magic.STRING, "P1", "image/x-portable-bitmap"),
    new Magic (0, false, Magic.STRING, "P2", "image/x-portable-greymap"),
    new Magic (0, false, Magic.STRING, "P3", "image/x-portable-pixmap"),
    new Magic (0, false, Magic.STRING, "P4", "image/x-portable-bitmap"),
    new Magic (0, false, Magic.STRING, "P5", "image/x-portable-greymap"),
    new Magic (0, false, Magic.STRING, "P6", "image/x-portable-pixmap"),
    new Magic (0, false, Magic.STRING, "MM", "image/tiff"),
    new Magic (0, false, Magic.STRING, "II", "image/tiff"),
    new Magic (0, false, Magic.STRING, "GIF", "image/gif"),
    new Magic (0, false, Magic.STRING, "MM", "image/tiff"),
    new Magic (0, false, Magic.STRING, "\211PNG", "image/png"),
    new Magic (0, false, Magic.SHORT,  "0xffd8", "image/jpeg"),
    new Magic (0, false, Magic.STRING, "BM", "image/bmp"),

    // Executables
    new Magic (0, false, Magic.STRING, "\177ELF", "application/octet-stream"),
    new Magic (0, false, Magic.STRING, "MZ",    "application/octet-stream"),
    new Magic (0, false, Magic.STRING, "\376\355\372\316",    "application/octet-stream"),
    
    // Documents
    new Magic (0, false, Magic.STRING,"<MakerFile",   "application/x-frame"),
    new Magic (0, false, Magic.STRING,"<MIFFile",             "application/x-frame"),
    new Magic (0, false, Magic.STRING,"<MakerDictionary", "application/x-frame"),
    new Magic (0, false, Magic.STRING,"<MakerScreenFont",             "application/x-frame"),
    new Magic (0, false, Magic.STRING,"<Book",        "application/x-frame"),
    new Magic (0, false, Magic.STRING,"<Maker",       "application/x-frame"),
    new Magic (0, false, Magic.STRING, "\011\004\006\000\000\000\020\000", "application/vnd.ms-excel"),
    new Magic (0, false, Magic.STRING, "\376\067\0\043", "application/msword"),
    new Magic (0, false, Magic.STRING, "\320\317\021\340\241\261", "application/msword"),
    new Magic (0, false, Magic.STRING, "\333\245-\0\0\0", "application/msword"),

    new Magic (0, false, Magic.STRING, "%!", "application/postscript"),
    new Magic (0, false, Magic.STRING, "\004%!", "application/postscript"),
    new Magic (0, false, Magic.STRING, "%PDF-", "application/pdf"),
    new Magic (0, false, Magic.STRING, "{\\rtf", "application/rtf"),
    // Video formats
    new Magic (0, false, Magic.STRING, "\000\000\001\263", "video/mpeg")
    };

  /**
  * Returned in the case that a binary file with an unknown MIME tyoe
  * was found.
  */
  public static String MIME_BINARY_UNKNOWN = "application/octet-stream";
  
  /**
  * Returned in the case that a text file with an unknown MIME tyoe
  * was found.
  */
  public static String MIME_TEXT_UNKNOWN   = "text/plain";
  
  /** Number of bytes to read from files */
  private static int HOWMANY = 4096;
  
  /** Number of bytes to read from text files. */
  private static int SMALL_HOWMANY = 1024; 
  
  /**
  * Determine the MIME tyoe of a file.
  * @param is an <code>InputStream</code> to read the bytes of the file.
  * @return String representation of the MIME type. If the mime type
  * can't be determined it will be one of the MIME type constants,
  * MIME_BINARY_UNKNOWN or MIME_TEXT_UNKNOWN:
  */
  static String getMimeType(InputStream is) throws IOException
  {
    // One read call fills at most 4096 bytes and may return fewer. Bytes it does not fill stay
    // zero, so on short input rows at fixed offsets compare against those zeros.
    byte[] b = new byte[HOWMANY];
    int len = is.read(b);
    StringBuffer mimeTypeBuf = new StringBuffer();
    // A return of -1 at end of stream and a return of 0 both lead to the binary fallback.
    if (len > 0) {
      if (!checkMagic(b, mimeTypeBuf)) {
        // The keyword and text checks look at no more than the bytes actually read, capped at
        // 1024; a 300-byte read checks 300 bytes.
        len = Math.min(SMALL_HOWMANY, len);
        if (!AsciiMagic.isAsciiMimeType(b, len, mimeTypeBuf)) {
          mimeTypeBuf.append(MIME_BINARY_UNKNOWN);
        }
      }
    } else {
      mimeTypeBuf.append(MIME_BINARY_UNKNOWN);
    }
    return mimeTypeBuf.toString();
  }

  /**
  * Check if we can determine the MIME type of a file based on the first
  * number of bytes.
  */
  private static boolean checkMagic(byte[] b, StringBuffer mimeTypeBuf)
  {
    for (int i = 0; i < magic.length; i++) {
      if (magic[i].match(b)) {
        // When the matched row is followed by continuation rows, its own MIME type is not used;
        // only a matching continuation decides.
        if (i+1 < magic.length && magic[i+1].doContinue()) {
          // try the continuation entries that follow the matched one
          while (i+1 < magic.length && magic[i+1].doContinue()) {
            // Advancing i here means that, if no continuation matches, the outer loop resumes at
            // the row after the last continuation, so a later row such as "AIFF" can still match.
            i++;
            if (magic[i].match(b)) {
              mimeTypeBuf.append(magic[i].getMimeType());
              return true;
            }
          }
        } else {
          // A matched row with no continuation after it wins outright.
          mimeTypeBuf.append(magic[i].getMimeType());
          return true;
        }
      }
    }
    // Returning false leaves the buffer untouched so getMimeType can go on to the text checks.
    return false;
  } 

/**
 * One header test; the constructor precomputes parsed match data for the row's type so that match
 * only has to compare.
 */
static class Magic {
    // Data types
    public static final int STRING = 0;
    public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int LONG = 3;

    /**
     * offset is where in the buffer the test starts; cont marks a row that refines the row before
     * it.
     */
    int offset;
    boolean cont;
    int type;
    String matchStr;
    Integer matchLong;
    Vector matchBytes;
    String mime;

    Magic(int offset, boolean cont, int type, String match, String mime) {
      this.offset = offset;
      this.cont = cont;
      this.type = type;
      this.matchStr = match;
      this.mime = mime;
      initMatch();
    }

    void initMatch() {
      switch (type) {
      case STRING:
        break;
      case BYTE:
        break;
      case SHORT:
        initShortMatch();
        break;
      case LONG:
        initLongMatch();
        break;
      }
    }

    void initShortMatch() {
      matchBytes = new Vector();
      // Hex text is split into two-digit pairs, each stored as one Short byte value; "0xcafe"
      // gives 0xca and 0xfe, compared at offset and offset+1.
      if (matchStr.startsWith("0x")) {
        for (int i = 2; i < matchStr.length()-1; i+= 2) {
          Short tmp;
          if (i < matchStr.length() -2) {
            tmp = Short.valueOf(matchStr.substring(i, i+2), 16);
          } else {
            tmp = Short.valueOf(matchStr.substring(i), 16);
          }
          matchBytes.addElement(tmp);
        }
      } else if (matchStr.startsWith("0")) {
        for (int i = 1; i < matchStr.length()-1; i++) {
          Byte b = Byte.valueOf(matchStr.substring(i, i+2), 8);
          matchBytes.addElement(b);
        }
      }
    }

    void initLongMatch() {
      // The match text is read as a decimal integer, so "23" gives 23.
      matchLong = Integer.valueOf(matchStr);
    }

    boolean match(byte[] bytes) {
      switch (type) {
      case STRING:
        return matchString(bytes);
      case SHORT:
        return matchShort(bytes);
      case LONG:
        return matchLong(bytes);
      }
      // Types without a case above, BYTE included, never match.
      return false;
    }

    boolean matchString(byte[] bytes) {
      String val = null;
      try {
        // Decoding as ISO-8859-1 maps each byte to the char with the same code, so escaped
        // patterns such as "\211PNG" compare byte for byte. Every Java platform must support this
        // charset.
        val = new String(bytes, offset, matchStr.length(), "ISO-8859-1");
      } catch(UnsupportedEncodingException ex) {
      }
      return matchStr.equals(val);
    }

    boolean matchShort(byte[] bytes) {
      int index = 0;
      for (Enumeration e = matchBytes.elements(); e.hasMoreElements();) {
        Short mbyte = (Short) e.nextElement();
        // Java bytes are signed, so the mask turns 0xca from -54 into 202 before it is compared
        // with the parsed value.
        if ( mbyte.intValue() != (bytes[offset+index] & 0xff) ) {
          return false;
        }
        index++;
      }
      return true;
    }

    boolean matchLong(byte[] bytes) {
      if (bytes.length < 8)
        return false;
      int ch1 = bytes[offset+0] & 0xff, 
        ch2 = bytes[offset+1] & 0xff, 
        ch3 = bytes[offset+2] & 0xff,
        ch4 = bytes[offset+3] & 0xff;
      // The four bytes form a big-endian int; bytes 00 00 00 17 at offset 12 give 23.
      int byteVal = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
      return (matchLong.longValue() == byteVal);
    }
    
    boolean doContinue() {
      return cont;
    }

    String getMimeType() {
      return mime;
    }
  }

  /*
   * For ascii based mime-types.
   */
  static class AsciiMagic {
    // The first entry equal to a token wins, so order matters
    private static AsciName[] names = {
      new AsciName("<html>",  "text/html"),
      new AsciName("<HTML>",  "text/html"),
      new AsciName("<?xml",   "text/xml"),
      new AsciName("<?XML",   "text/xml"),
      new AsciName("<head>",  "text/html"),
      new AsciName("<HEAD>",  "text/html"),
      new AsciName("<title>", "text/html"),
      new AsciName("<TITLE>", "text/html"),
      new AsciName("<h1>",   "text/html"),
      new AsciName("<H1>",   "text/html"),
      new AsciName("<!--", "text/html"),
      new AsciName("<!DOCTYPE HTML", "text/html"),
      new AsciName("/*",      "text/plain"),
      new AsciName("#include","text/plain"),
      new AsciName("char",    "text/plain"),
      new AsciName("The",     "text/plain"),
      new AsciName("the",     "text/plain"),
      new AsciName("double",  "text/plain"),
      new AsciName("extern",  "text/plain"),
      new AsciName("float",   "text/plain"),
      new AsciName("real",    "text/plain"),
      new AsciName("struct",  "text/plain"),
      new AsciName("package", "text/x-java"),
      new AsciName("import",  "text/x-java"),
      new AsciName("union",   "text/plain"),
      new AsciName("Received:","message/rfc822"),
      new AsciName(">From",   "message/rfc822"),
      new AsciName("Return-Path:", "message/rfc822"),
      new AsciName("Cc:", "message/rfc822"),
      new AsciName("Newsgroups:", "message/news"),
      new AsciName("Path:",   "message/news"),
      new AsciName("Organization:","message/news"),
      };

    public static boolean isAsciiMimeType(byte[] buf, int len, StringBuffer mimeTypeBuf)
    {
      // The text is decoded with the platform default charset and split on whitespace, so a
      // keyword only matches as a whole token. "package x;" gives text/x-java, but "<html><body>"
      // is one token and equals no name.
      String str = new String(buf, 0, len);
      StringTokenizer st = new StringTokenizer(str);
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        // Tokens are tried in the order they appear in the text, so the earliest keyword in the
        // data decides, whatever its place in the table.
        for (int i = 0; i < names.length; i++) {
          
          if (names[i].name.equals(token)) {
            mimeTypeBuf.append(names[i].mimeType);
            return true;
          }
        }
      }
      // With no keyword found, any NUL byte or byte from 128 to 159 marks the data as binary;
      // otherwise it counts as plain text.
      for (int i = 0; i < len; i++) {
        if (!isAscii(buf[i])){
          return false;
        }
      }
      mimeTypeBuf.append("text/plain");
      return true;
    }

    private static boolean isAscii(byte b) {
      // Masking gives a value from 0 to 255. The values 128 to 159 form the ISO-8859-1 control
      // range and are rejected, while 160 to 255 are accepted as text.
      int v = b & 0xff;
      return ((v > 0 && v <= 127)
              || (v >= 160 && v <= 255)
              );
    }

    /**
     * Pairs a token, which must be matched exactly and case-sensitively, with the MIME type to
     * report for it.
     */
    static class AsciName 
    {
      public String name;
      public String mimeType;
      
      AsciName(String name, String mimeType)
      {
        this.name = name;
        this.mimeType = mimeType;
      }
    }

  }
}
