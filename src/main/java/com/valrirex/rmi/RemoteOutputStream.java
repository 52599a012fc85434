/*
 * Buffers bytes written here in a local array and sends them in chunks to the given OutputStream
 * through an RMI proxy. Local writes fill the buffer, and a full buffer, an oversized write, flush
 * or close pushes the pending bytes to the proxy.
 */
package com.valrirex.rmi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

public class RemoteOutputStream extends OutputStream implements Serializable {

  private static int DEFAULT_BUF_SIZE = 16384;

  /**
   * A null proxy marks the stream as closed; ensureOpen and close both test it.
   */
  private OutputStreamRMIProxy outProxy;
  private byte[] buf;
  /**
   * Number of buffered bytes not yet sent, from 0 to buf.length.
   */
  private int pos;

  public RemoteOutputStream(OutputStream out, int size) throws RemoteException {
    if (size <= 0) {
      throw new IllegalArgumentException("size <= 0");
    }
    this.outProxy = new OutputStreamRMIProxyImpl(out);
    buf = new byte[size];
    pos = 0;
  }

  public RemoteOutputStream(OutputStream out) throws RemoteException {
    this(out, DEFAULT_BUF_SIZE);
  }

  private void send(byte[] b) throws IOException {
    try {
      outProxy.write(b);
    } catch (RemoteException re) {
      throw new IOException("remote stream failure: " + re);
    }
  }

  private void ensureOpen() throws IOException {
    if (outProxy == null) throw new IOException("stream closed");
  }

  public synchronized void write(int b) throws IOException {
    ensureOpen();
    // A full buffer is sent only when the next byte arrives, so flush can find pos equal to
    // buf.length.
    if (pos >= buf.length) {
      outProxy.write(buf);
      pos = 0;
    }
    buf[pos++] = (byte) b;
  }

  public synchronized void write(byte[] b, int off, int len) throws IOException {
    ensureOpen();
    if (b == null) {
      throw new NullPointerException();
    } else if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return;
    }
    // Pending and new bytes go out together in one call; for example, with a size of 4, pos 3 and
    // len 1, a 4-byte array is sent.
    if (len + pos >= buf.length) {
      byte[] tmp = new byte[pos + len];
      System.arraycopy(buf, 0, tmp, 0, pos);
      System.arraycopy(b, off, tmp, pos, len);
      send(tmp);
      pos = 0;
    } else {
      System.arraycopy(b, off, buf, pos, len);
      pos += len;
    }
  }

  public synchronized void flush() throws IOException {
    ensureOpen();
    // A full buffer is sent without copying, while a partial one is trimmed so that only pos bytes
    // are sent.
    if (pos == buf.length) {
      send(buf);
    } else if (pos > 0) {
      byte[] tmp = new byte[pos];
      System.arraycopy(buf, 0, tmp, 0, pos);
      send(tmp);
    }
    pos = 0;
    outProxy.flush();
  }

  public synchronized void close() throws IOException {
    if (outProxy == null) {
      return;
    }
    // Buffered bytes are flushed before the remote close, and the fields are cleared only after
    // that close succeeds.
    flush();
    try {
      outProxy.close();
    } catch (RemoteException re) {
      throw new IOException("close failed: " + re);
    }
    outProxy = null;
    buf = null;
  }
}
