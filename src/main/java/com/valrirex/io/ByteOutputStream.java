package com.valrirex.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that gives access to its own buffer.
 */
public class ByteOutputStream extends ByteArrayOutputStream {

    public ByteOutputStream(int size) {
        super(size);
    }

    /**
     * Returns the internal buffer, not a copy; only the first size()
     * bytes are valid.
     */
    public byte[] getBuf() {
        // A later write may swap in a larger array, so fetch it again after writing.
        return buf;
    }
}
