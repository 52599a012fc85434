/*
 * Checks that RemoteInputStream and RemoteOutputStream still work after being marshalled and
 * unmarshalled, as they would be when sent to another JVM. Each test wraps a local byte stream and
 * passes it through overRmi. It then uses the returned object only through the plain InputStream
 * or OutputStream methods and compares what reached the local stream. Chunked transfer, flushing,
 * end of stream, closing and skipping are covered.
 */
package com.valrirex.rmi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.MarshalledObject;

import org.junit.jupiter.api.Test;

class RemoteStreamTest {

    static {
        // This is set in a static block, before any stream is exported, so the stubs made by
        // marshalling point at the loopback address.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    private static final byte[] DATA = {0, 1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xff};

    /** The stream as another JVM receives it: its proxy replaced by an RMI stub. */
    @SuppressWarnings("unchecked")
    private static <T> T overRmi(T stream) throws Exception {
        // MarshalledObject serializes its argument when constructed and deserializes in get, so
        // the caller receives a new object and not the argument itself.
        return (T) new MarshalledObject<Object>(stream).get();
    }

    @Test
    void bytesCrossBothWays() throws Exception {
        // The second constructor argument is 4 here, yet all ten bytes of DATA must arrive, so
        // readAllBytes has to keep reading until end of stream.
        InputStream in = overRmi(new RemoteInputStream(new ByteArrayInputStream(DATA), 4));
        assertArrayEquals(DATA, in.readAllBytes());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        OutputStream out = overRmi(new RemoteOutputStream(got, 4));
        // Writes of 3 and 7 bytes, then a single byte, then a one-byte array, must reach got in
        // order as DATA followed by "hi".
        out.write(DATA, 0, 3);
        out.write(DATA, 3, 7);
        out.write('h');
        out.write("i".getBytes());
        out.close();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        sent.write(DATA);
        sent.write("hi".getBytes());
        assertArrayEquals(sent.toByteArray(), got.toByteArray());
    }

    @Test
    void flushReachesTheServerStream() throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        OutputStream out = overRmi(new RemoteOutputStream(new BufferedOutputStream(got)));
        out.write("hi".getBytes());
        out.flush();
        assertEquals("hi", got.toString());
        out.close();
        // Once the stream is closed, a write through the stub must fail with IOException.
        assertThrows(IOException.class, () -> out.write(1));
    }

    @Test
    void endOfStreamAndClose() throws Exception {
        InputStream in = overRmi(new RemoteInputStream(new ByteArrayInputStream(DATA, 0, 2)));
        assertEquals(2, in.read(new byte[5]));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[5], 0, 5));
        assertEquals(0, in.available());
        in.close();
        assertThrows(IOException.class, in::read);
    }

    @Test
    void skipStaysWithinTheReceivedChunk() throws Exception {
        InputStream in = overRmi(new RemoteInputStream(new ByteArrayInputStream(DATA), 4));
        // With a chunk size of 4, skip(3) returns 0 before anything is read. read then yields 0,
        // and skip(-1) is 0. skip(10) returns only 3, the bytes 1 to 3 left in the received chunk
        // {0..3}. The next read gets 4 from a new chunk, skip(2) passes 5 and 6, and read gives 7.
        assertEquals(0, in.skip(3));
        assertEquals(0, in.read());
        assertEquals(0, in.skip(-1));
        assertEquals(3, in.skip(10));
        assertEquals(4, in.read());
        assertEquals(2, in.skip(2));
        assertEquals(7, in.read());
    }
}
