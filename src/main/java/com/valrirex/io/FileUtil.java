package com.valrirex.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static file utilities. 
 */
public class FileUtil {
    
    /**
     * Reads a file into a byte array. 
     */
    public static byte[] getBytesFromFile(File file) 
        throws IOException {
        
        // File.length() is 0 for a missing file, so a missing file fails only when FileInputStream
        // opens it.
        long length = file.length();
        // the length must fit into an int array size
        if (length > Integer.MAX_VALUE) {
            throw new IOException("file too large: length=" + length);
        }

        // Sized once from the length read above; the loop below fills at most this many bytes, so
        // growth after this point is not read.
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int n = 0;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            
            // read() may return fewer bytes than asked, so keep reading until the array is full or
            // read() returns -1 at end of file.
            while (offset < bytes.length && 
                   (n = fis.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += n;
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioex) {
                    //ignore
                }
            }
        }
        
        // Hit end of file before the array filled, e.g. the file shrank after its length was
        // taken.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "  + 
                                  file.getName());
        }
        return bytes;
    }

    /**
     * Reads an input stream into a byte array.  Note that this does NOT
     * close the stream.  User is responsible for closing the stream.
     */
    public static byte[] getBytesFromStream(InputStream inputStream)
        throws IOException {
        // Grows as needed, so a stream of unknown length can be read; an empty stream gives a
        // zero-length array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] rawBytes = new byte[512];
        int nRead = 0;
        // Runs until read() returns -1, so this blocks until the stream ends.
        while ((nRead = inputStream.read(rawBytes, 0, 512)) >= 0) {
            baos.write(rawBytes,0,nRead);
        }
        return baos.toByteArray();
    }

}
