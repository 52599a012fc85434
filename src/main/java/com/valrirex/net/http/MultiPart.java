package com.valrirex.net.http;

import com.valrirex.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Random;

/**
 * Class to handle encoding data as multipart/form-data. 
 * This class encapsulates a multipart request.
 *
 */
class MultiPart {
    /**
     * Content-type phrase for multipart/form-data.
     *
     */
    static final String MULTIPART = "multipart/form-data; boundary=";

    /**
     * Phrase used in Content-Disposition header.
     *
     */
    static final String CONTENT_DISP = "Content-Disposition: form-data; ";

    /**
     * Phrase used in Content-Type header.
     *
     */
    static final String CONTENT_TYPE = "Content-Type: ";

    /**
     * Boundary string used to divide sections.
     *
     */
    private String boundary;
  
    /**
     * The boundary with "--" in front starts each part, while the Content-Type header carries the
     * boundary without the dashes.
     */
    private String realBoundary;
  
    /**
     * Parameters of the form.
     *
     */
    private NVPair[] params;
  
    /**
     * Name of file field.
     *
     */
    private String name;
  
    /**
     * Name of file being uploaded.
     *
     */
    private String fileName;
  
    /**
     * Content-type of file being uploaded.
     *
     */
    private String contentType;
  
    /**
     * Content of file being uploaded.
     *
     */
    private StringBuffer content;

    /** 
     * Creates a new multipart object.
     *
     */
    MultiPart(NVPair[] params,
        String name,
        String fileName,
        String contentType,
        StringBuffer content) {
	
	this.params = params;
	this.name = name;
	this.fileName = fileName;
	// A null or empty type falls back to text/plain, so given content is then written as text
	// rather than Base64 decoded.
	if (contentType == null || contentType.length() == 0) {
	    contentType = "text/plain";
	}
	this.contentType = contentType;
	this.content = content;
	// The boundary is generated once per object, so the header from getContentTypeHeader only
	// matches the body produced by this same object.
	this.boundary = genBoundary();
	this.realBoundary = "--" + boundary;
    }

    /**
     * Obtains the encoded form data.
     * Gets a byte[] encoding of the request that can be sent over a network
     *
     * @return    The encodedData value
     * @exception  IOException  
     */
    byte[] getEncodedData() throws IOException {
	ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
	// Text goes through this writer's buffer while file bytes go straight to bout, so the writer
	// must be flushed before any raw write or the two would land out of order.
	PrintWriter writer = new PrintWriter(bout);
	// encode key/value pairs
	formDataEncode(params, writer);
	// encode file and field
	fileDataEncode(name, fileName, contentType, content, bout, writer);
	// The closing delimiter is the part delimiter plus "--", e.g. "--" + boundary + "--" followed
	// by CRLF.
	writer.print(realBoundary);
	writer.print("--");
	writer.print("\r\n");
	writer.close();
	return bout.toByteArray();
    }

    /**
     * Obtains the content type required for the form.
     * Gets the contentTypeHeader attribute of the MultiPart object
     *
     * @return    The contentTypeHeader value
     */
    String getContentTypeHeader() {
	return MultiPart.MULTIPART + boundary;
    }

    /**
     * Writes the form data into the PrintWriter.
     * Converts the array of name/value pairs to a multi-part request
     *
     * @param  params  The array of name/value pairs
     * @param  writer  The multipart request
     */
    void formDataEncode(NVPair[] params, PrintWriter writer) {
	// An empty array writes no field parts; a null array throws NullPointerException.
	int max = params.length;
	for (int i = 0; i < max; i++) {
	    formDataEncode(params[i].getName(), params[i].getValue(), writer);
	}
	writer.flush();
    }
  
    /**
     * Writes the specified pair into the PrintWriter.
     * Adds a name/value pair to the multipart request
     *
     * @param  name    Name portion of the pair
     * @param  value   Value portion of the pair
     * @param  writer  The multipart request
     */
    void formDataEncode(String name, String value, PrintWriter writer) {
	// Name and value are written as given, without quoting or escaping; a null value is printed as
	// the text null.
	writer.print(realBoundary);
	writer.print("\r\n");
	writer.print(CONTENT_DISP);
	writer.print("name=\"");
	writer.print(name);
	writer.print('\"');
	writer.print("\r\n");
	writer.print("\r\n");
	writer.print(value);
	writer.print("\r\n");
    }
  
    /**
     * Writes the specified file name and content into the
     * PrintWriter.
     * This adds the file name/value to the multipart request. If no content is provided, the named file is read and its contents are added. Otherwise the content is added as is for text types, or base 64 decoded for all other types.
     *
     * @param  name         Name of the field
     * @param  fileName     Name of the file
     * @param  contentType  The mime type of the file being posted.
     * @param  content      The contents of the file.
     * @param  bout         The multiPart stream.
     * @param  writer       The writer on the multiPart stream.
     * @exception  IOException  Gets thrown if no content is provided and the named file cannot be read.
     */
    private void fileDataEncode(String name,
	String fileName,
	String contentType,
	StringBuffer content,
	OutputStream bout,
	PrintWriter writer) throws IOException
    {
	// without content, the data is taken from the named file
	File file = null;

	// Override with content, if necessary
	if ((content == null || content.length() == 0) &&
	    (fileName != null && fileName.length() > 0)) {
	    // The file is only read when no content is given and a file name is present; otherwise the
	    // name is only used in the header.
	    file = new File(fileName);
	    if (!file.canRead()) {
		throw new IOException("Can't read file: " + file +
		    " (and no file content specified)");
	    }
	    // Only the last path element goes into the filename attribute, e.g. "dir/a.txt" becomes
	    // "a.txt".
	    fileName = file.getName();
	}

	// build contents of multipart form
	writer.print(realBoundary);
	writer.print("\r\n");
	writer.print(CONTENT_DISP);
	writer.print("name=\"");
	writer.print(name);
	writer.print("\"; ");
	writer.print("filename=\"");
	writer.print(fileName);
	writer.print("\"\r\n");
	writer.print(CONTENT_TYPE);
	writer.print(contentType);
	writer.print("\r\n");
	writer.print("\r\n");
	// Flushed so the part headers are in bout before the raw file or decoded bytes are written to
	// it.
	writer.flush();
	if (file != null) {
	    BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), 2048);
	    byte[] buf = new byte[2048];
	    int len;
	    // read returns -1 at end of file, which ends the loop.
	    while ((len=is.read(buf))>0) {
		bout.write(buf, 0, len);
	    }
	    is.close();

	} else if (content != null && content.length() > 0) {
	    // if content of file is known
	    if (contentType.toLowerCase().startsWith("text")) {
		writer.print(content);
    
	    } else {
                // non-text content is given Base64 encoded
                byte[] bytes = Base64.decode(content.toString().getBytes());
                try {
                    bout.write(bytes);
                } catch (IOException ioe) { }
	    }
	}
	// This CRLF ends the part's data before the next delimiter or the closing one.
	writer.print("\r\n");
	writer.flush();
    }


    /**
     * Generates a boundary string.
     * Creates a unique identifier to be used as the boundary for this multipart request.
     *
     * @return    Boundary identifier
     */
    private String genBoundary() {
	// 27 dashes plus the unsigned hex of a random long, up to 16 digits; e.g. -1 gives
	// "ffffffffffffffff". It is not checked against the content.
	return "---------------------------" +
	    Long.toHexString((new Random()).nextLong());
    }

}
