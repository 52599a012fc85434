/*
 * Serializes objects with one reused ObjectOutputStream that writes into a byte buffer, so each
 * call yields a self-contained byte array starting with the standard serialization stream header.
 * After every marshal or copy, restartStream resets the object stream's handle table, clears the
 * buffer and writes the 4 header bytes back in. That way the next object's output starts as a
 * fresh stream would. copy passes the internal buffer directly to an Unmarshaller, with its used
 * size, rather than building a separate array.
 */
package com.valrirex.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;

public final class Marshaller implements ObjectStreamConstants {
    /** bytes comprising the stream header written by ObjectOutputStream */
    static byte[] STREAM_HEADER = new byte[4];
    static {
        // The header is the magic number followed by the version, each split big-endian into two
        // bytes.
        STREAM_HEADER[0] = (byte) ((STREAM_MAGIC >>> 8) & 0xFF);
        STREAM_HEADER[1] = (byte) ((STREAM_MAGIC >>> 0) & 0xFF);
        STREAM_HEADER[2] = (byte) ((STREAM_VERSION >>> 8) & 0xFF);
        STREAM_HEADER[3] = (byte) ((STREAM_VERSION >>> 0) & 0xFF);
    }

    private ByteOutputStream bstream;
    private ObjectOutputStream ostream;

    public Marshaller() {
        this(64);
    }

    public Marshaller(int initialBufSize) {
        try {
            bstream = new ByteOutputStream(initialBufSize);
            ostream = new ObjectOutputStream(bstream);
        } catch (IOException ex) {
            throw new RuntimeException("I/O error in internal byte array", ex);
        }
        restartStream();
    }

    public byte[] marshal(Object obj) throws IOException {
        byte[] b = null;
        try {
            ostream.writeObject(obj);
            ostream.flush();
            b = bstream.toByteArray();
        } finally {
            // Restarting in finally means a failed writeObject still leaves the stream ready for
            // the next call.
            restartStream();
        }
        return b;
    }

    Object copy(Object obj, Unmarshaller unmarshaller) throws IOException {
        Object c = null;
        try {
            ostream.writeObject(obj);
            ostream.flush();
            c = unmarshaller.unmarshal(bstream.getBuf(), bstream.size());
        } finally {
            restartStream();
        }
        return c;
    }

    private void restartStream() {
        try {
            // reset writes a TC_RESET marker and forgets written handles; flushing then pushes
            // that marker out, and the buffer is reset and refilled with only the header, so the
            // marker never reaches callers.
            ostream.reset();

            // force stream header to be immediately written out to byte array
            ostream.flush();
            bstream.reset();
            bstream.write(STREAM_HEADER, 0, 4);
        } catch (IOException ex) {
            throw new RuntimeException("I/O error in internal byte array", ex);
        }
    }
}
