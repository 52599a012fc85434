/*
 * Exports a server-side InputStream over RMI and turns every stream failure into a
 * RemoteException. All three methods synchronize on this object and treat a null stream field as
 * closed. After a successful close the field is set to null, so later read and skip calls fail
 * with a wrapped "stream closed" error, while a second close simply returns.
 */
package com.valrirex.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

class InputStreamRMIProxyImpl extends UnicastRemoteObject implements InputStreamRMIProxy
{

    private InputStream in;

    InputStreamRMIProxyImpl(InputStream in) throws RemoteException {
        this.in = in;
    }

    public synchronized byte [] read(int len) throws RemoteException {
        if (in == null) {
            throw new RemoteException("read failed",
                    new IOException("stream closed"));
        }
        byte [] chunk = new byte[len];
        int n = 0;
        try {
            n = in.read(chunk);
        } catch (IOException ioe) {
            throw new RemoteException("read failed", ioe);
        }
        // End of stream is sent back as a null array. A short read is copied into an array of
        // exactly that length: if 3 of 8 requested bytes arrive, the caller gets a 3-byte array
        // and can take the count from its length.
        if (n < 0) {
            chunk = null;
        } else if (n < len) {
            byte [] partialChunk = new byte[n];
            System.arraycopy(chunk, 0, partialChunk, 0, n);
            chunk = partialChunk;
        }
        return chunk;
    }


    public synchronized long skip(long len) throws RemoteException {
        if (in == null) {
            throw new RemoteException("skip failed",
                    new IOException("stream closed"));
        }
        long skipped = 0;
        try {
            skipped = in.skip(len);
        } catch (IOException ioe) {
            throw new RemoteException("skip failed", ioe);
        }
        return skipped;
    }

    public synchronized void close() throws RemoteException {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ioe) {
            throw new RemoteException("close failed", ioe);
        }
        in = null;
    }

}
