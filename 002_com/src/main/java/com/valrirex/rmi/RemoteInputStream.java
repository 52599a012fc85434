package com.valrirex.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

public class RemoteInputStream extends InputStream implements Serializable {

    private static int DEFAULT_BUF_SIZE = 16384;

    private InputStreamRMIProxy inProxy;
    private byte [] buf;
    private int size;
    private int pos; // next byte to be read in buf

    public RemoteInputStream(InputStream in, int size) throws RemoteException {
        inProxy = new InputStreamRMIProxyImpl(in);
        if (size <= 0) {
            throw new IllegalArgumentException("size <= 0");
        }
        this.size = size;
        buf = new byte[0];
        pos = 0;
    }

    public RemoteInputStream(InputStream in) throws RemoteException {
        this(in, DEFAULT_BUF_SIZE);
    }

    private void receive() throws IOException {
        if (buf != null && pos < buf.length) {
            return;
        }
        try {
            buf = inProxy.read(size);
        } catch (RemoteException re) {
            throw new IOException(new StringBuffer()
                .append("remote stream failure: ").append(re).toString());
        }
        pos = 0;
    }

    private void ensureOpen() throws IOException {
        if (inProxy == null) {
            throw new IOException("stream closed");
        }
    }

    public synchronized int read() throws IOException {
        ensureOpen();
        receive();
        if (buf == null) {
            return -1;
        }
        return (buf[pos++] & 0xff);
    }

    public synchronized int read(byte [] b, int off, int len) throws IOException {
        ensureOpen();
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        receive();
        if (buf == null) {
            return -1;
        }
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

    public synchronized long skip(long n) throws IOException {
        ensureOpen();
        if (n <= 0 || buf == null) {
            return 0;
        }
        if (buf.length - pos < n) {
            int skipped = buf.length - pos;
            pos = buf.length;
            return skipped;
        }
        pos += n;
        return n;
    }

    public synchronized int available() throws IOException {
        ensureOpen();
        if (buf == null) {
            return 0;
        }
        if (pos < buf.length) {
            return buf.length - pos;
        }
        receive();
        if (buf == null) {
            return 0;
        }
        return buf.length - pos;
    }

    public synchronized void close() throws IOException {
        if (inProxy == null) {
            return;
        }
        try {
            inProxy.close();
        } catch (RemoteException re) {
            throw new IOException(new StringBuffer()
                     .append("Remote stream failure: ").append(re).toString());
        }
        inProxy = null;
        buf = null;
    }

}
