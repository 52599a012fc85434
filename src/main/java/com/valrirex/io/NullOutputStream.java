package com.valrirex.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that goes nowhere. Useful as a placeholder.
 */
public class NullOutputStream extends OutputStream {
    /**
     * Once false it never returns to true; calling close() again does nothing.
     */
    private boolean open = true; // just to respect close() semantics

    public NullOutputStream() {        
    }


    /**
     * Discards a byte.  Throws IOException once closed. 
     */
    public void write(int b) throws IOException {
        // While open the bytes are simply dropped; nothing is stored or counted.
        if (open) {
        } else {
            throw new IOException("stream closed");
        }
    }
    
    /**
     * Discards the bytes.  Throws IOException once closed.
     */
    public void write(byte b[]) throws IOException {
        if (open) {
        } else {
            throw new IOException("stream closed");
        }
    }


    /**
     * Discards the bytes.  Throws IOException once closed.
     */
    public void write(byte b[], int off, int len) throws IOException {
        if (open) {
        } else {
            throw new IOException("stream closed");
        }
    }

    public void flush() throws IOException {
        if (open) {
        } else {
            throw new IOException("stream closed");
        }
    }

    /**
     * Marks the stream as closed.
     */
    public void close() throws IOException {
        open = false;
    }
}
