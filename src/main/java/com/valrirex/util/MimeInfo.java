package com.valrirex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
   <b>Reads at most 4096 bytes from a stream when mark is called.
   If ever needed, increase that value and recompile, but note
   that this will also increase the file transfer time if
   documents don't match any MIME type of those listed here.</b><p>
   
   Tries to find a MIME type from either a given file or
   from a given input stream, specified by the parameter
   <i>checkWhat</i> in <tt>getMimeType()</tt>.
   Valid values for this parameter are:<p>
   
   <ul>
   <li><tt>MIME_CHECK_ALL</tt> (default) - Always check content for MIME,
   and if not possible or didn't match, use file extension instead.
   Notice that with this setting, is is possible that the end-result 
   is faulty: a document can well be saved as <tt>doc.pdf</tr>,
   but actually be a just ordinary text file.
   <li><tt>MIME_CHECK_CONTENT</tt> - Checks content, and if not possible or 
   didn't match, the end-result is simply <tt>null</tt> (no MIME type)
   <li><tt>MIME_CHECK_EXTENSION</tt> - Only checks for file extension
   </ul><p>
   
   When saving files to disk, it's probably good/safe to always use
   the mode <tt>MIME_CHECK_ALL</tr> (that's the default in
   <tt>getMimeType(File)</tr>). The best bet is to check with both
   mechanisms, since just checking the extension can result in that
   a file with a faulty extension will be saved if you trust the sender 
   too much. For PDF-files where we knew exactly what kind of
   file we have, <tt>MIME_CHECK_CONTENT</tt> would be a better
   choice though (or just crashing the app on detected anomaly).<p>
   
   Stand-alone demo of this class: 
   <tt>java com.valrirex.util.MimeInfo filename</tt>.
**/
public class MimeInfo
{
    /**
    * Use content to determine MIME type of a file.
    */
    public static int MIME_CHECK_CONTENT = 0; // Only check content
    /**
    * Use extension to determine MIME type of a file.
    */
    public static int MIME_CHECK_EXTENSION = 1; // Only check extension
    /**
    * Use both content and extension to determine MIME type of a file.
    */
    public static int MIME_CHECK_ALL = 2; // Check content first, then extension
    
    /**
     * Returned in the case that a binary file with an unknown MIME tyoe
     * was found.
     */
    public static String MIME_BINARY_UNKNOWN = MagicData.MIME_BINARY_UNKNOWN;
    /**
     * Returned in the case that a text file with an unknown MIME tyoe
     * was found.
     */
    public static String MIME_TEXT_UNKNOWN = MagicData.MIME_TEXT_UNKNOWN;
    
    /**
       Returns what kind of MIME pair a file extension type is.
       MIME type is followed by the most common file extension.
       For example:<br>
       <tt>{"image/jpeg", "jpg", "image/jpeg", "jpeg", ...}</tt><br>
    **/
    private static String[] fileExtTypes = {
	    "application/andrew-inset", "ez",
	    "application/java", "class",
	    "application/mac-binhex40", "hqx",
	    "application/mac-compactpro", "cpt",
	    "application/msword", "doc",
	    "application/octet-stream", "exe",
	    "application/octet-stream", "bin",
	    "application/octet-stream", "dms",
	    "application/octet-stream", "lha",
	    "application/octet-stream", "lzh",
	    "application/oda", "oda",
	    "application/pdf", "pdf",
	    "application/postscript", "ai",
	    "application/postscript", "eps",
	    "application/postscript", "ps",
	    "application/powerpoint", "ppt",
	    "application/rtf", "rtf",
	    "application/smil", "smi",
	    "application/smil", "smil",
	    "application/vnd.ms-excel", "xls",
	    "application/x-bcpio", "bcpio",
	    "application/x-cdlink", "vcd",
	    "application/x-chess-pgn", "pgn",
	    "application/x-compress", "Z",
	    "application/x-cpio", "cpio",
	    "application/x-csh", "csh",
	    "application/x-director", "dcr",
	    "application/x-director", "ddxr",
	    "application/x-director", "dir",
	    "application/x-director", "dxr",
	    "application/x-dvi", "dvi",
	    "application/x-frame", "fm",
	    "application/x-futuresplash", "spl",
	    "application/x-gtar", "gtar",
	    "application/x-gzip", "gz",
	    "application/x-hdf", "hdf",
	    "application/x-javascript", "js",
	    "application/x-koan", "skd",
	    "application/x-koan", "skm",
	    "application/x-koan", "skp",
	    "application/x-koan", "skt",
	    "application/x-latex", "latex",
	    "application/x-mif", "mif",
	    "application/x-netcdf", "cdf",
	    "application/x-netcdf", "nc",
	    "application/x-perl", "perl",
	    "application/x-perl", "pl",
	    "application/x-sh", "sh",
	    "application/x-shar", "shar",
	    "application/x-shockwave-flash", "swf",
	    "application/x-stuffit", "sit",
	    "application/x-sv4cpio", "sv4cpio",
	    "application/x-sv4crc", "sv4crc",
	    "application/x-tar", "tar",
	    "application/x-tcl", "tcl",
	    "application/x-tex", "tex",
	    "application/x-texinfo", "texi",
	    "application/x-texinfo", "texinfo",
	    "application/x-troff", "roff",
	    "application/x-troff", "t",
	    "application/x-troff", "tr",
	    "application/x-troff-man", "man",
	    "application/x-troff-me", "me",
	    "application/x-troff-ms", "ms",
	    "application/x-ustar", "ustar",
	    "application/x-wais-source", "src",
	    "application/x-x509-ca-cert", "cer",
	    "application/zip", "zip",
	    "audio/basic", "au",
	    "audio/basic", "snd",
	    "audio/midi", "kar",
	    "audio/midi", "mid",
	    "audio/midi", "midi",
	    "audio/mpeg", "mp2",
	    "audio/mpeg", "mp3",
	    "audio/mpeg", "mpga",
	    "audio/x-aiff", "aif",
	    "audio/x-aiff", "aifc",
	    "audio/x-aiff", "aiff",
	    "audio/x-pn-realaudio", "ram",
	    "audio/x-pn-realaudio", "rm",
	    "audio/x-pn-realaudio-plugin", "rpm",
	    "audio/x-realaudio", "ra",
	    "audio/x-wav", "wav",
	    "chemical/x-pdb", "pdb",
	    "chemical/x-pdb", "xyz",
	    "image/gif", "gif",
	    "image/ief", "ief",
	    "image/jpeg", "jpg",
	    "image/jpeg", "jpeg",
	    "image/jpeg", "jpe",
	    "image/png", "png",
	    "image/tiff", "tif",
	    "image/tiff", "tiff",
	    "image/x-cmu-raster", "ras",
	    "image/x-portable-anymap", "pnm",
	    "image/x-portable-bitmap", "pbm",
	    "image/x-portable-graymap", "pgm",
	    "image/x-portable-pixmap", "ppm",
	    "image/x-rgb", "rgb",
	    "image/x-xbitmap", "xbm",
	    "image/x-xpixmap", "xpm",
	    "image/x-xwindowdump", "xwd",
	    "java-internal/java-html", "jhtml",
	    "java-internal/parsed-html", "shtml",
	    "model/iges", "iges",
	    "model/iges", "igs",
	    "model/mesh", "mesh",
	    "model/mesh", "msh",
	    "model/mesh", "silo",
	    "model/vrml", "vrml",
	    "model/vrml", "wrl",
	    "text/css", "css",
	    "text/html", "htm",
	    "text/html", "html",
	    "text/html", "body",
	    "text/plain", "txt",
	    "text/plain", "asc",
	    "text/plain", "java",
	    "text/richtext", "rtx",
	    "text/rtf", "rtf",
	    "text/sgml", "sgm",
	    "text/sgml", "sgml",
	    "text/tab-separated-values", "tsv",
	    "text/x-setext", "etx",
	    "text/xml", "xml",
	    "video/mpeg", "mpe",
	    "video/mpeg", "mpeg",
	    "video/mpeg", "mpg",
	    "video/quicktime", "mov",
	    "video/quicktime", "qt",
	    "video/x-mpeg2", "mpv2",
	    "video/x-msvideo", "avi",
	    "video/x-rad-screenplay", "avx",
 	    "video/x-sgi-movie", "movie",
            "x-conference/x-cooltalk", "ice"
    };
    
    /**
     * Check what type of file this is by looking at extension
     * and content.
     * @param file the file to check
     * @return String with MIME type. If MIME tyoe could not be determined the
     * MIME type constants for text or binary files will be returned.
     * @exception Throws IOException if we could not read the file.
     */
    public static String getMimeType(File file)
    throws IOException
    {
	// Content is checked first, and the file extension is only used when content gives an unknown
	// type.
	return getMimeType(file, MIME_CHECK_ALL);
    } // getMimeType(File)
    
    /**
       Make a MIME check for the file.
     * @param checkWhat what files to check. One of <code>MIME_CHECK_ALL, MIME_CHECK_CONTENT, MIME_CHECK_EXTENSION</code>.
     * @param file File to check if checkWhat include checking of file content.
     * @return General MIME type of the file, such as text/plain, application/x-rtf, application/ms-word, txt etc.
     * If no MIME type can be determined, <code>MIME_TEXT_UNKNOWN</code> or <code>MIME_BINARY_UNKNOWN</code>
     * is returned.
     * @exception Throws IOException if we could not read the file (in case <code>checkWhat
     * = MIME_CHECK_ALL</code> or <code>checkWhat = MIME_CHECK_CONTENT</code>)
    **/
    public static String getMimeType(File file, int checkWhat)
    throws IOException
    {
	String mimeType = null;
	if (checkWhat == MIME_CHECK_ALL || checkWhat == MIME_CHECK_CONTENT)
	{
	    // The buffered stream supports mark and reset, which getMimeType(InputStream) requires. A
	    // bare FileInputStream would make reset throw.
	    InputStream is = new BufferedInputStream(new FileInputStream(file));
	    mimeType = getMimeType(is);
	    is.close();
	}
	// Content detection reports plain text as "text/plain", which equals MIME_TEXT_UNKNOWN. For
	// example, "page.html" holding ordinary prose still gets "text/html" from its extension. In
	// MIME_CHECK_CONTENT mode the unknown constants are returned unchanged.
	if (checkWhat == MIME_CHECK_ALL || checkWhat == MIME_CHECK_EXTENSION)
	{
	    // Mime checks from file content didn't work. Check using
	    // file extension
	    if (mimeType == null || mimeType.equals(MIME_BINARY_UNKNOWN) ||
		mimeType.equals(MIME_TEXT_UNKNOWN))
	    {
		String path = file.getPath();
		// The first pair whose extension ends the path wins. The match is case-sensitive and
		// includes the dot, so "a.tar.gz" gives "application/x-gzip" and "x.JPG" matches nothing.
		// If no extension matches, the content result is kept, or null in MIME_CHECK_EXTENSION
		// mode.
		for (int i=0; i<fileExtTypes.length-1; i+=2) {
		    if (path.endsWith("."+fileExtTypes[i+1])) {
			mimeType = fileExtTypes[i];
			break;
		    }
		}
	    }
	}
	return mimeType;
    } // getMimeType(File, int)
    
    /**
       Makes a MIME check for the file, but restores the stream's position
       since big file's can take a long time to check. If <tt>is</tt> 
       does <b>not</b> support marking, an exception will be thrown.
     * @param is an <code>InputStream</code> to read the bytes of the file.
     * The InputStream will be marked before reading, and resetted after
     * mime type is determined.
     * @return String representation of the MIME type. If the mime type
     * can't be determined it will be one of the MIME type constants,
     * <code>MIME_BINARY_UNKNOWN</code> or <code>MIME_TEXT_UNKNOWN</code>:
     * @exception throws IOException
    **/
    public static String getMimeType(InputStream is)
    throws IOException
    {
	// The read limit equals the 4096 bytes MagicData reads, so reset stays valid afterwards. reset
	// throws IOException on a stream without mark support.
	is.mark(4096);
	String mimeType = doGetMimeType(is);
	is.reset();
	return mimeType;
    } // getMimeType(InputStream)
    
    /**
       Makes a MIME check for the byte array.
     * @param b is the array of bytes to determine the MIME type of.
     * @return String representation of the MIME type. If the mime type
     * can't be determined it will be one of the MIME type constants,
     * MIME_BINARY_UNKNOWN or MIME_TEXT_UNKNOWN:
    **/
    public static String getMimeType(byte[] b) 
    throws IOException
    {
        String mimeType = null;
        // A byte-array stream supports mark and reset. Only the first 4096 bytes of b are
        // examined.
        InputStream is =  new ByteArrayInputStream(b);
        mimeType = getMimeType(is);
        is.close();
        return mimeType;
    } // getMimeType(byte[])

    /**
       Does the actual MIME type lookup. Returns <tt>null</tt>
       if no type is known.
     * @param is an <code>InputStream</code> to read the bytes of the file.
     * @return String representation of the MIME type. If the mime type
     * can't be determined it will be one of the MIME type constants,
     * MIME_BINARY_UNKNOWN or MIME_TEXT_UNKNOWN:
    **/
    public static String doGetMimeType(InputStream is)
    throws IOException
    {
	return MagicData.getMimeType(is);
    } // doGetMimeType
    
    /**
       Returns the most common file extension for 
       a specified mime types, for example, <tt>jpg</tt>.
       Returns <tt>null</tt> if no file extension could
       be determined.
    * Get preferred file extension for a give MIME type. This is usfull when saving
    * to a file with no or a (wrong) file extension.
    * @param mimeType mime type to return file extension for
    * @return file extension string such as <code>html</code> (without the dot), or null if no suggested file extension was found.
    **/
    public static String getFileExtension(String mimeType)
    {
	String fileExtension = null;
	// This returns the first extension listed for the type, so "image/jpeg" gives "jpg" and
	// "application/octet-stream" gives "exe". mimeType must not be null.
	for (int i=0; i<fileExtTypes.length-1; i+=2)
	    if (mimeType.equals(fileExtTypes[i])) {
		fileExtension = fileExtTypes[i+1];
		break;   
	    }
	return fileExtension;
    } // getFileExtension
    
    /**
       Lists all duplicate file extensions.
    **/
    private static void checkFileExtTypes()
    {
	// See how well we're doing with searching for duplicate extensions
	System.out.println("Searching for duplicate extensions (total:"+
			   (fileExtTypes.length+1)/2+")...");
	// Every pair of extensions is compared, and each duplicate is printed as two lines. The
	// printed numbers are the array indexes of the MIME entries.
	for (int i=0; i<fileExtTypes.length-1; i+=2)
	    for (int j=i+2; j<fileExtTypes.length-1; j+=2)
		if (fileExtTypes[i+1].equals(fileExtTypes[j+1])) {
		    System.out.println(fileExtTypes[i+1]+" "+
				       fileExtTypes[i]+" "+i);
		    System.out.println(fileExtTypes[j+1]+" "+
				       fileExtTypes[j]+" "+j);
		}
    } // checkFileExtTypes
    
    /**
       Main function performing standalone test.
    **/
    public static void main(String[] args) 
    throws IOException
    {
	// At least one argument is required, either a file name or "internaltest".
	if (args[0].equals("internaltest"))
	    // check file extensions internal
	    checkFileExtTypes();
	else {
	    String mimeType = getMimeType(new File(args[0]));
	    System.out.println("MIME Type = "+mimeType);
	    // This prints "null" when the detected type has no entry in the extension table.
	    System.out.println("File ext. = "+getFileExtension(mimeType));
	}
    } // main(String[])
    
}
