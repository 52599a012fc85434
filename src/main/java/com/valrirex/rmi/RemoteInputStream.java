package com.valrirex.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Reads a server-side InputStream through an InputStreamRMIProxy one chunk at a time. Each chunk
 * is fetched with one remote call and reads are served from it. A null chunk means end of stream.
 */
public class RemoteInputStream extends InputStream implements Serializable {

    private static int DEFAULT_BUF_SIZE = 16384;

    private InputStreamRMIProxy inProxy;
    private byte [] buf;
    private int size;
    private int pos; // next byte to be read in buf

    /**
     * RemoteInputStream constructor
     *
     * @param in   InputStream on server-side
     * @param size size for receive buffer in client
     */
    public RemoteInputStream(InputStream in, int size) throws RemoteException {
        inProxy = new InputStreamRMIProxyImpl(in);
        if (size <= 0) {
            throw new IllegalArgumentException("size <= 0");
        }
        this.size = size;
        // Starts as an empty array rather than null, so the first read fetches a chunk. Null is
        // kept for end of stream and for a closed stream.
        buf = new byte[0];
        pos = 0;
    }

    public RemoteInputStream(InputStream in) throws RemoteException {
        this(in, DEFAULT_BUF_SIZE);
    }

    /**
     * Receive more data from the server.
     * Only receives data when the current receive buffer is empty.
     */
    private void receive() throws IOException {
        // Fetches only when every byte of the current chunk is used. A null buf also fails this
        // test, so each read after end of stream asks the server again.
        if (buf != null && pos < buf.length) {
            return;
        }
        try {
            // A null result is end of stream; read and available check for it.
            buf = inProxy.read(size);
        } catch (RemoteException re) {
            // The RemoteException is turned into an IOException carrying only its text.
            throw new IOException(new StringBuffer()
                .append("remote stream failure: ").append(re).toString());
        }
        // Reached only after a successful fetch, so a failure keeps the old buf and pos.
        pos = 0;
    }

    private void ensureOpen() throws IOException {
        if (inProxy == null) {
            throw new IOException("stream closed");
        }
    }

    /**
     * Read the next byte of data from this stream.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *         stream is reached.
     * @throws java.io.IOException      if the stream is closed or if there is a failure
     *                                  in the underlying RMI transport.
     */
    public synchronized int read() throws IOException {
        ensureOpen();
        receive();
        if (buf == null) {
            return -1;
        }
        // The mask maps bytes to 0..255, so byte 0xFF is not mistaken for -1, the end-of-stream
        // value.
        return (buf[pos++] & 0xff);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream
     * into an array of bytes.
     * <p/>
     * The <code>read</code> method of
     * <code>InputStream</code> calls the <code>read</code> method
     * of three arguments with the arguments <code>b</code>, <code>0</code>,
     * and <code>b.length</code>.
     *
     * @param b   the buffer into which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     *         <code>-1</code> if there is no more data because the end of
     *         the stream has been reached.
     * @throws NullPointerException       b is null.
     * @throws java.io.IOException        if the stream is closed or if there is a failure
     *                                    in the underlying RMI transport.
     * @throws IndexOutOfBoundsException  if off, len or off + len is negative
     *                                    or off + len > b.length
     * @see java.io.InputStream#read()
     */
    public synchronized int read(byte [] b, int off, int len) throws IOException {
        ensureOpen();
        // A single sign test covers every bound. Any negative term, including an overflowed off +
        // len, sets the sign bit of the OR. Example: off 2, len 5 and b.length 6 give 6 - 7 = -1.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        receive();
        if (buf == null) {
            return -1;
        }
        // Never reads past the current chunk in one call, so a read can return fewer bytes than
        // len before end of stream.
        if (buf.length - pos < len) {
            int count = buf.length - pos;
            System.arraycopy(buf, pos, b, off, count);
            pos = buf.length;
            return count;
        } else {
            System.arraycopy(buf, pos, b, off, len);
            pos += len;
            return len;
        }
    }

    /**
     * Skips up to <code>n</code> bytes of data from this input stream.
     * <p/>
     * The skip method only skips data already received, so the number of
     * bytes actually skipped may be fewer than requested.
     * Non-positive values of <code>n</code> skip nothing and return <code>0</code>.
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     * @throws IOException if the stream is closed.
     * @see java.io.InputStream#skip(long)
     */
    public synchronized long skip(long n) throws IOException {
        ensureOpen();
        // Skips only bytes already received and makes no remote call. Before the first read buf is
        // empty, so this returns 0.
        if (n <= 0 || buf == null) {
            return 0;
        }
        if (buf.length - pos < n) {
            int skipped = buf.length - pos;
            pos = buf.length;
            return skipped;
        }
        // n is less than the bytes left in buf here, so the narrowing to int keeps its value.
        pos += n;
        return n;
    }

    /**
     * Returns an estimate of the number of bytes that can be read (or
     * skipped over) from this input stream without blocking.
     * Receives more data from the server when the current buffer is used up.
     *
     * @return the number of bytes that can be read from this input stream
     *         without blocking.
     * @throws java.io.IOException if the stream is closed or if there is a failure
     *                             in the underlying RMI transport.
     */
    public synchronized int available() throws IOException {
        ensureOpen();
        if (buf == null) {
            return 0;
        }
        if (pos < buf.length) {
            return buf.length - pos;
        }
        // Reached only when the chunk is used up, so available can block on a remote call.
        receive();
        if (buf == null) {
            return 0;
        }
        return buf.length - pos;
    }

    public synchronized void close() throws IOException {
        // Closing twice does nothing.
        if (inProxy == null) {
            return;
        }
        try {
            inProxy.close();
        } catch (RemoteException re) {
            throw new IOException(new StringBuffer()
                     .append("Remote stream failure: ").append(re).toString());
        }
        // Cleared only after the remote close succeeds. If that throws, the stream stays open and
        // close can be called again.
        inProxy = null;
        buf = null;
    }

}
