/*
 * Reads objects back from bytes produced by Marshaller using one long-lived ObjectInputStream. It
 * is built over just the header, so its constructor consumes that once. Each unmarshal call then
 * points the byte source past the 4-byte header of the given array and reads one object.
 * Afterwards it feeds TC_RESET then TC_NULL, so the stream clears its handle table and returns
 * null, ready for the next call.
 */
package com.valrirex.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamConstants;

public final class Unmarshaller implements ObjectStreamConstants {

    private ByteInputStream bstream;
    private ObjectInputStream ostream;

    private static byte[]  RESET_NULL = new byte[]{TC_RESET,TC_NULL};

    public Unmarshaller() {
        try {
            bstream = new ByteInputStream(Marshaller.STREAM_HEADER);
            ostream = new ObjectInputStream(bstream);
        } catch (IOException ex) {
            throw new RuntimeException(
                "internal error: I/O error while using internal byte array: " +
                ex.getMessage());
        }
    }

    public Object unmarshal(byte[] bytes) throws IOException {
        return unmarshal(bytes, bytes.length);
    }

    Object unmarshal(byte[] buf, int len) throws IOException {
        // clear internal stream of previously buffered data
        bstream.init(buf, 4, len - 4);
        Object obj = null;
        try {
            obj = ostream.readObject();
        } catch (ClassNotFoundException cnfe) {
            // Wrapping ClassNotFoundException lets callers handle a single IOException type.
            throw new IOException(
                "bytes contained invalid class: " + cnfe.getMessage());
        } finally {
            // reset the stream, also when the object could not be read
            try {
                bstream.init(RESET_NULL, 0, 2);
                // The returned null is discarded; only the reset side effect matters.
                ostream.readObject();   // handle stream reset
            } catch (ClassNotFoundException cnfe) {
            }
        }
        return obj;
    }
}
