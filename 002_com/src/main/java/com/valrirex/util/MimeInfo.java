package com.valrirex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class with methods to work with MIME-type and file extensions.
 */
public class MimeInfo
{
  /**
  * Use content to determine MIME type of a file.
  */
  public static int MIME_CHECK_CONTENT = 0;
  /**
  * Use extension to determine MIME type of a file.
  */
  public static int MIME_CHECK_EXTENSION = 1;
  /**
  * Use both content and extension to determine MIME type of a file.
  */
  public static int MIME_CHECK_ALL = 2;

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


  /*
   * MIME Types
   */
  private static String fileExtTypes[]={
    "application/andrew-inset","",
    "application/java", "class",
    "application/mac-binhex40","",
    "application/mac-compactpro","",
    "application/msword","doc",
    "application/octet-stream","",
    "application/octet-stream","bin",
    "application/octet-stream","",
    "application/octet-stream","",
    "application/octet-stream","",
    "application/oda","",
    "application/pdf", "pdf",
    "application/postscript","",
    "application/postscript","",
    "application/postscript","",
    "application/powerpoint","",
    "application/rtf","",
    "application/smil","",
    "application/smil","smil",
    "application/vnd.ms-excel","",
    "application/x-bcpio","",
    "application/x-cdlink","",
    "application/x-chess-pgn","",
    "application/x-compress","",
    "application/x-cpio","cpio",
    "application/x-csh","",
    "application/x-director","",
    "application/x-director","",
    "application/x-director","dir",
    "application/x-director","",
    "application/x-dvi","",
    "application/x-frame","",
    "application/x-futuresplash","",
    "application/x-gtar","gtar",
    "application/x-gzip", "",
    "application/x-hdf","",
    "application/x-javascript","",
    "application/x-koan","",
    "application/x-koan","",
    "application/x-koan","",
    "application/x-koan","",
    "application/x-latex","latex",
    "application/x-mif","",
    "application/x-netcdf","",
    "application/x-netcdf","",
    "application/x-perl","perl",
    "application/x-perl","",
    "application/x-sh","",
    "application/x-shar","shar",
    "application/x-shockwave-flash","",
    "application/x-stuffit","",
    "application/x-sv4cpio","",
    "application/x-sv4crc","",
    "application/x-tar","",
    "application/x-tcl","",
    "application/x-tex","",
    "application/x-texinfo","texi",
    "application/x-texinfo","texinfo",
    "application/x-troff","roff",
    "application/x-troff","",
    "application/x-troff","",
    "application/x-troff-man","",
    "application/x-troff-me","",
    "application/x-troff-ms","",
    "application/x-ustar","ustar",
    "application/x-wais-source","src",
    "application/x-x509-ca-cert","",
    "application/zip","zip",
    "audio/basic","",
    "audio/basic","",
    "audio/midi","",
    "audio/midi","mid",
    "audio/midi","midi",
    "audio/mpeg","",
    "audio/mpeg","",
    "audio/mpeg","mpga",
    "audio/x-aiff","",
    "audio/x-aiff","",
    "audio/x-aiff","aiff",
    "audio/x-pn-realaudio","ram",
    "audio/x-pn-realaudio","",
    "audio/x-pn-realaudio-plugin","",
    "audio/x-realaudio","",
    "audio/x-wav","wav",
    "chemical/x-pdb","",
    "chemical/x-pdb","",
    "image/gif","gif",
    "image/ief","",
    "image/jpeg","jpg",
    "image/jpeg","jpeg",
    "image/jpeg","",
    "image/png","png",
    "image/tiff","",
    "image/tiff","tiff",
    "image/x-cmu-raster","",
    "image/x-portable-anymap","",
    "image/x-portable-bitmap","",
    "image/x-portable-graymap","",
    "image/x-portable-pixmap","",
    "image/x-rgb","rgb",
    "image/x-xbitmap","",
    "image/x-xpixmap","",
    "image/x-xwindowdump","",
    "java-internal/java-html", "",
    "java-internal/parsed-html", "",
    "model/iges","iges",
    "model/iges","",
    "model/mesh","mesh",
    "model/mesh","",
    "model/mesh","silo",
    "", "",
    "", "",
    "text/css","css",
    "text/html","",
    "text/html","html",
    "text/html","body",
    "text/plain","txt",
    "text/plain","",
    "text/plain","java",
    "text/richtext","",
    "", "",
    "", "",
    "", "",
    "text/tab-separated-values","tsv",
    "text/x-setext","",
    "text/xml","xml",
    "video/mpeg","",
    "video/mpeg","mpeg",
    "video/mpeg","",
    "video/quicktime","",
    "video/quicktime","",
    "video/x-mpeg2","",
    "video/x-msvideo","avi",
    "video/x-rad-screenplay","",
    "video/x-sgi-movie","movie",
    "x-conference/x-cooltalk","",
  };

  /**
   * Check what type of file this is by looking at extension
   * and content.
   * @param file the file to check
   * @return String with MIME type. If MIME tyoe could not be determined the
   * MIME type constants for text or binary files will be returned.
   * @exception Throws IOException if we could not read the file.
   */
  public static String getMimeType(File file) throws IOException {
    return getMimeType(file, MIME_CHECK_ALL);
  }

  /**
   * Check what type of file this is by looking at extension and/or
   * content, depending om parameter <code>checkWhat</code>.
   * @param checkWhat what files to check. One of <code>MIME_CHECK_ALL, MIME_CHECK_CONTENT, MIME_CHECK_EXTENSION</code>.
   * @param file File to check if checkWhat include checking of file content.
   * @return General MIME type of the file, such as text/plain, application/x-rtf, application/ms-word, txt etc.
   * If no MIME type can be determined, <code>MIME_TEXT_UNKNOWN</code> or <code>MIME_BINARY_UNKNOWN</code>
   * is returned.
   * @exception Throws IOException if we could not read the file (in case <code>checkWhat
   * = MIME_CHECK_ALL</code> or <code>checkWhat = MIME_CHECK_CONTENT</code>)
   */
  public static String getMimeType(File file, int checkWhat) throws IOException
  {
    String mimeType = null;
    if (checkWhat == MIME_CHECK_ALL || checkWhat == MIME_CHECK_CONTENT) {
      InputStream is = new BufferedInputStream(new FileInputStream(file));
      mimeType = getMimeType(is);
      is.close();
    }
    if ((checkWhat == MIME_CHECK_ALL || checkWhat == MIME_CHECK_EXTENSION) &&
        (mimeType == null || mimeType.equals(MIME_BINARY_UNKNOWN) ||
         mimeType.equals(MIME_TEXT_UNKNOWN)) ) {
      String path = file.getPath();
      for (int i = 0; i < fileExtTypes.length-1; i+=2) {
        if (path.endsWith("."+fileExtTypes[i+1])) {
          mimeType = fileExtTypes[i];
          break;
        }
      }
    }
    return mimeType;
  }

  /**
   * Determine the MIME tyoe of a file.
   * @param is an <code>InputStream</code> to read the bytes of the file.
   * The InputStream will be marked before reading, and resetted after
   * mime type is determined.
   * @return String representation of the MIME type. If the mime type
   * can't be determined it will be one of the MIME type constants,
   * <code>MIME_BINARY_UNKNOWN</code> or <code>MIME_TEXT_UNKNOWN</code>:
   * @exception throws IOException
   */
  public static String getMimeType(InputStream is) throws IOException
  {
    is.mark(4096);
    String mimeType = doGetMimeType(is);
    is.reset();
    return mimeType;
  }

  /**
   * Determine the MIME tyoe of a file.
   * @param b is the array of bytes to determine the MIME type of.
   * @return String representation of the MIME type. If the mime type
   * can't be determined it will be one of the MIME type constants,
   * MIME_BINARY_UNKNOWN or MIME_TEXT_UNKNOWN:
   */
  public static String getMimeType(byte [] b) throws IOException
  {
    String mimeType = null;

    InputStream is = new ByteArrayInputStream(b);

    mimeType = getMimeType(is);
    is.close();
    return mimeType;
  }

  /**
   * Determine the MIME tyoe of a file.
   * @param is an <code>InputStream</code> to read the bytes of the file.
   * @return String representation of the MIME type. If the mime type
   * can't be determined it will be one of the MIME type constants,
   * MIME_BINARY_UNKNOWN or MIME_TEXT_UNKNOWN:
   */
  public static String doGetMimeType(InputStream is) throws IOException
  {
    return MagicData.getMimeType(is);
  }

  /**
  * Get preferred file extension for a give MIME type. This is usfull when saving
  * to a file with no or a (wrong) file extension.
  * @param mimeType mime type to return file extension for
  * @return file extension string such as <code>html</code> (without the dot), or null if no suggested file extension was found.
  */
  public static String getFileExtension(String mimeType)
  {
    String fileExtension = null;
    for (int i = 0; i < fileExtTypes.length-1; i+= 2) {
      if (mimeType.equals(fileExtTypes[i])) {
        fileExtension = fileExtTypes[i+1];
        break;
      }
    }
    return fileExtension;
  }

  private static void checkFileExtTypes()
  {
    // check for equal file extensions
    System.out.println("Searching for duplicate extensions (total:"+(fileExtTypes.length+1)/2+")...");
    for (int i = 0; i < fileExtTypes.length - 1; i+= 2) {
      for (int j = i+2; j < fileExtTypes.length - 1; j+= 2) {
        if (fileExtTypes[i+1].equals(fileExtTypes[j+1])) {
          System.out.println( fileExtTypes[i+1]+ " " + fileExtTypes[i]+ " " + i);
          System.out.println(fileExtTypes[j+1]+ " " + fileExtTypes[j]+ " " + j);
        }
      }
    }
  }

  public static void main(String[] args) throws IOException
  {
    if (args[0].equals("internaltest")) {
      // check file extensions internal
      checkFileExtTypes();
    } else {
      String mimeType = getMimeType(new File(args[0]));
      System.out.println("MIME Type = " + mimeType);
      System.out.println("" + getFileExtension(mimeType));
    }
  }
}
