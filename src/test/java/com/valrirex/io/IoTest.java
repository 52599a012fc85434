/*
 * Tests the io helpers. MarshalHandler, Marshaller and Unmarshaller turn objects into bytes and
 * back, PatchedInputStream applies a list of Patch edits to a stream while it is read,
 * CountingInputStream counts the bytes read, ForkedOutputStream copies writes to several streams,
 * and FileUtil reads whole files and streams. The tests trace worked strings through each and
 * check the IOExceptions for bad input.
 */
package com.valrirex.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

class IoTest {

    @Test
    void marshalRoundTripAndCopy() throws IOException {
        HashMap map = new HashMap();
        map.put("k", new ArrayList(Arrays.asList("a", "b")));
        MarshalHandler mh = new MarshalHandler(16);
        assertEquals(map, mh.unmarshal(mh.marshal(map)));
        // the handler is reused: a second object comes out whole, not as a back reference
        assertEquals(map, mh.unmarshal(mh.marshal(map)));
        Object copy = new MarshalHandler().copy(map);
        assertEquals(map, copy);
        // copy gives an equal map whose list is a new object, not one shared with the source.
        assertNotSame(map.get("k"), ((HashMap) copy).get("k"));
        assertEquals("x", new Unmarshaller().unmarshal(new Marshaller().marshal("x")));
        // a failed unmarshal leaves no handles behind for the next one
        Unmarshaller u = new Unmarshaller();
        byte[] two = new Marshaller().marshal(new ArrayList<>(List.of("a", "b")));
        // Cutting 3 bytes off the marshalled list makes unmarshal fail with IOException; the same
        // Unmarshaller is then reused for a list holding one string twice.
        assertThrows(IOException.class, () -> u.unmarshal(Arrays.copyOf(two, two.length - 3)));
        assertEquals(List.of("y", "y"), u.unmarshal(new Marshaller().marshal(new ArrayList<>(Collections.nCopies(2, "y")))));
    }

    /**
     * Reads either one byte at a time or in 3-byte chunks, so patches also fall across chunk
     * edges; both ways must give the same text.
     */
    private static String patched(String text, List patches, boolean bytewise) throws IOException {
        InputStream in = new PatchedInputStream(new ByteArrayInputStream(text.getBytes()), patches);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bytewise) {
            for (int b; (b = in.read()) != -1; )
                out.write(b);
        } else {
            byte[] buf = new byte[3];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        }
        return out.toString();
    }

    @Test
    void patchedStream() throws IOException {
        // Each Patch takes an offset into the source stream, the bytes to put there and how many
        // source bytes to drop: "ab" before 0, "23" replaced by "X", "678" dropped and "!" after
        // the last byte, so "0123456789" becomes "ab01X459!".
        List patches = Arrays.asList(new Patch(0, "ab".getBytes(), 0),   // insert
                                     new Patch(2, "X".getBytes(), 2),    // replace
                                     new Patch(6, new byte[0], 3),       // delete
                                     new Patch(10, "!".getBytes(), 0));  // append
        assertEquals("ab01X459!", patched("0123456789", patches, true));
        assertEquals("ab01X459!", patched("0123456789", patches, false));
        // Dropping 3 bytes at offset 0 removes "012".
        assertEquals("3456789", patched("0123456789", Arrays.asList(new Patch(0, new byte[0], 3)), true));
        // a removal right before an append
        patches = Arrays.asList(new Patch(0, "Oh, ".getBytes(), 0), new Patch(6, "Java".getBytes(), 5),
                                new Patch(11, new byte[0], 1), new Patch(12, "?".getBytes(), 0));
        assertEquals("Oh, Hello Java?", patched("Hello World!", patches, true));
        assertEquals("Oh, Hello Java?", patched("Hello World!", patches, false));
    }

    @Test
    void patchRanges() {
        // patches out of order, and a patch removing more than the stream holds
        List backwards = Arrays.asList(new Patch(5, "x".getBytes(), 1), new Patch(2, "y".getBytes(), 0));
        // Reading fails with IOException when patches are not in ascending offset order.
        assertThrows(IOException.class, () -> patched("0123456789", backwards, true));
        // Offset 8 plus 5 removed bytes reaches 13, past the 10 bytes the stream holds, and
        // reading fails.
        assertThrows(IOException.class, () -> patched("0123456789", Arrays.asList(new Patch(8, "z".getBytes(), 5)), false));
    }

    @Test
    void countingStream() throws IOException {
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[10]));
        in.read();
        in.read(new byte[4]);
        // One byte, then four, make 5.
        assertEquals(5, in.getCount());
        in.read(new byte[20]);
        in.read();
        // The 20-byte read gets only the 5 bytes left, and the last read() at end of stream adds
        // nothing, making 10.
        assertEquals(10, in.getCount());
    }

    @Test
    void forkedAndNullStreams() throws IOException {
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        NullOutputStream nul = new NullOutputStream();
        // Writes go to the stream given at construction and to every fork added; after removeFork,
        // b no longer receives the '!'.
        ForkedOutputStream fork = new ForkedOutputStream(a);
        fork.addFork(nul);
        fork.addFork(b);
        fork.write('x');
        fork.write("yz".getBytes());
        fork.removeFork(b);
        fork.write('!');
        assertEquals("xyz!", a.toString());
        assertEquals("xyz", b.toString());
        // a closed fork fails the write, yet the others still get the bytes
        nul.close();
        // A closed NullOutputStream makes write and flush throw, yet the fork's main stream still
        // got "ok", as the check below shows.
        assertThrows(IOException.class, () -> fork.write("ok".getBytes()));
        assertEquals("xyz!ok", a.toString());
        assertThrows(IOException.class, () -> nul.flush());
        fork.removeFork(nul);
        fork.close();
    }

    @Test
    void fileUtil() throws IOException {
        File f = File.createTempFile("fileutil", ".bin");
        try {
            // 1500 bytes of 7 are written to a temporary file and read back whole from both the
            // file and a stream; the finally deletes the file even when a check fails.
            byte[] data = new byte[1500];
            Arrays.fill(data, (byte) 7);
            Files.write(f.toPath(), data);
            assertArrayEquals(data, FileUtil.getBytesFromFile(f));
            assertArrayEquals(data, FileUtil.getBytesFromStream(new ByteArrayInputStream(data)));
        } finally {
            f.delete();
        }
    }
}
