package com.valrirex.io;

import java.io.ByteArrayInputStream;

/**
 * A ByteArrayInputStream that can be set to read from another buffer.
 */
public class ByteInputStream extends ByteArrayInputStream {

    public ByteInputStream(byte[] buf) {
        super(buf);
    }

    /**
     * Makes the stream read len bytes of buf, starting at off.
     */
    public void init(byte[] buf, int off, int len) {
        this.buf = buf;
        this.pos = off;
        // count is an end index, not a length: off 4 and len 10 read bytes 4 to 13; mark lets
        // reset() return to off.
        this.count = off + len;
        this.mark = off;
    }
}
