package com.valrirex.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that counts the bytes read through it.
 */
public class CountingInputStream extends FilterInputStream {
    /**
     * Bytes passed over with skip() go straight to the wrapped stream and are not counted.
     */
    private long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns the number of bytes read so far.
     */
    public long getCount() {
        return count;
    }

    public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
            count++;
        }
        return b;
    }

    public int read(byte b[], int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // An end-of-stream -1 or a zero-length read adds nothing.
        if (n > 0) {
            count += n;
        }
        return n;
    }
}
