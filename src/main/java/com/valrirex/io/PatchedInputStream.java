package com.valrirex.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps an existing InputStream, patching it with new content as it
 * is read one byte or an array of bytes at a time.  Essentially
 * allows an InputStream to be transformed without an intermediate
 * byte[] buffer.
 */
public class PatchedInputStream extends InputStream {
    /**
     * Each patch replaces getRemoved() bytes of the wrapped stream at getPos() with getBytes();
     * positions count wrapped-stream bytes and the list must be in ascending order.
     */
    private InputStream in;
    private int pos; // current position in the InputStream
    private Iterator patches; //Patches to apply
    private Patch patch; // Current Patch
    private int patchPos;  // Position in current patch, -1 if none

    public PatchedInputStream(InputStream in, List patchList)
        throws IOException {

        this.in = in;
        patches = patchList.iterator();
        pos = 0;
        // Sets up the first patch, so one at position 0 applies before any read.
        nextPatch();
    }

    // get the next Patch and ready for reading
    private void nextPatch() throws IOException {
        if (patches.hasNext()) {
            patch = (Patch)patches.next();
            // A patch before the current position, e.g. one overlapping the bytes removed by the
            // last, fails the stream.
            if (patch.getPos() < pos) {
                throw new IOException("invalid: pos=" + pos + ", patch=" + patch);
            } else if (pos == patch.getPos()) {
                patchPos = 0;
            } else {
                patchPos = -1;
            }
        } else {
          patch = null;
          patchPos = -1;
      }
    }

    // exit the current Patch and skip over appropriate bytes in
    // the underlying InputStream
    private void exitPatch() throws IOException {

        int skip = patch.getRemoved();
        pos += skip;

        int n = -1;
        while (skip > 0) {
            // skip may pass fewer bytes than asked, hence the loop; 0 is taken as end of stream.
            n = (int)in.skip(skip);
            
            if (n == 0) {
                throw new IOException("tried to read past EOF in underlying stream: current patch: " + patch);
            }
            skip -= n;
        }

        // onto the next patch ...
        nextPatch();
    }

    // exit the patches at the current position that only remove bytes
    private void exitRemovals() throws IOException {
        // A patch with no bytes is a pure deletion with nothing to emit; the loop clears several
        // at one position.
        while (patchPos != -1 && patch.getBytes().length == 0) {
            exitPatch();
        }
    }

    /**
     * Reads a byte, patched.
     */
    public int read()
        throws IOException {

        int b = -1;
        // Must come first: exitPatch can land on an empty patch at the current position.
        exitRemovals();
        if (patchPos != -1) {
            // patch bytes
            b = patch.getBytes()[patchPos] & 0xFF;
            patchPos++;

            if (patchPos == (patch.getBytes().length)) {
                // done here, onto next patch
                exitPatch();
            }
        } else {
            // normal bytes
            b = in.read();
            pos++;
            if (patch != null && pos == patch.getPos()) {
                patchPos = 0;
            }
        }
        return b;
    }

    public int read(byte b[])
        throws IOException {

        return read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len)
        throws IOException {

        int r = -1;

        exitRemovals();
        if (patchPos != -1) {
            // patch bytes
            r = (patch.getBytes().length - patchPos);

            // will we fill the passed array?
            if (r > len) {
                // more than we need, just get what we need
                r = len;
            }
            // A call never mixes patch and stream bytes, so it may return fewer than len.
            System.arraycopy(patch.getBytes(), patchPos, b, off, r);
            patchPos += r;

            if (patchPos == patch.getBytes().length) {
                // done here, onto next patch
                exitPatch();
            }
        } else {
            // normal bytes
            r = len;
            // Stops at the next patch so it applies at its exact offset: pos 100, patch at 104 and
            // len 10 read at most 4.
            if (patch != null && r > (patch.getPos() - pos)) {
                // only read up to the next patch location
                r = patch.getPos() - pos;
            }
            r = in.read(b, off, r);
            if (r > 0) {
                pos += r;
            }

            if (patch != null && pos == patch.getPos()) {
                // skip to patch
                patchPos = 0;
            }

        }


        return r;
    }
}
