package com.valrirex.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An OutputStream that copies all writes to one or more
 * OutputStreams, each of which can be added (or removed) dynamically.
 */
public class ForkedOutputStream extends OutputStream {
    /**
     * Vector methods lock on the Vector itself, so add and remove wait while a write, flush or
     * close holds the lock below.
     */
    private Vector forks; /* OutputStream[] */
    
    public ForkedOutputStream () {
        forks = new Vector();
    }
    
    public ForkedOutputStream (OutputStream forkStream) {
        this();
        addFork(forkStream);
    }
    
    /**
     * Adds an OutputStream to which this stream will write
     */
    public void addFork(OutputStream forkStream) {
        forks.addElement(forkStream);
    }

    /**
     * Removes an OutputStream
     */
    public void removeFork(OutputStream forkStream) {
        forks.removeElement(forkStream);
    }

    /**
     * Writes an integer.  Throws IOException.
     */
    public void write(int b) throws IOException {
        // Every fork gets the byte even if an earlier one fails; only the last IOException is
        // rethrown, and earlier ones are lost.
        IOException pending = null;

        // Holding the Vector's lock keeps the fork list fixed for the whole loop.
        synchronized(forks) {
            for(Enumeration e = forks.elements() ; e.hasMoreElements() ;) {
                try {
                    ((OutputStream)e.nextElement()).write(b);
                } catch(IOException ioe) {
                    // keep trying to write to forks even if someone has an
                    // IOException
                    pending = ioe;
                }
            }
        }

        // if we hit an exception, make sure this becomes apparent
        if (pending != null) {
            throw pending;
        }
    }

    /**
     * Delegates to write(byte[],int,int).
     */
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes an array of bytes to every write stream (in order, starting
     * at the specified offset)
     */
    public void write(byte b[], int off, int len) throws IOException {
        // Same rule as write(int): all forks are tried and only the last failure is thrown. A
        // RuntimeException from a fork ends the loop early.
        IOException pending = null;

        synchronized(forks) {
            for(Enumeration e = forks.elements() ; e.hasMoreElements() ;) {
                try {
                    ((OutputStream)e.nextElement()).write(b,off,len);
                } catch(IOException ioe) {
                    // keep writing even if we get an IOException
                    pending = ioe;
                }
            }
        }
        if (pending != null) {
            throw pending;
        }
    }

    /**
     * Flushes each OutputStream
     */
    public void flush() throws IOException {

        IOException pending = null;
        synchronized(forks) {            
            for(Enumeration e = forks.elements() ; e.hasMoreElements() ;) {
                try {
                    ((OutputStream)e.nextElement()).flush();
                } catch(IOException ioe) {
                    pending = ioe; // the last error is rethrown
                }
            } 
        }

        if (pending != null) {
            throw pending;
        }

    }

    /**
     * Closes ALL underlying streams.
     */
    public void close() throws IOException {
        // Every fork is closed even if one fails, so none is left open by a failure earlier in the
        // list.
        IOException pending = null;

        synchronized(forks) {            
            for(Enumeration e = forks.elements() ; e.hasMoreElements() ;) {
                try {
                    ((OutputStream)e.nextElement()).close();
                } catch(IOException ioe) {
                    // keep closing even if we get an IOException
                    pending = ioe;
                }
            } 
                    
        }

        if (pending != null) {
            throw pending;
        }
    }
}
