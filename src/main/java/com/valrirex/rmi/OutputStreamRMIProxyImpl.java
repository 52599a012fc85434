/*
 * Exports a server-side OutputStream over RMI. Each call is synchronized and converts IOException
 * into RemoteException. A null stream field marks the stream as closed: write and flush then fail,
 * and close returns quietly.
 */
package com.valrirex.rmi;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

class OutputStreamRMIProxyImpl extends UnicastRemoteObject
    implements OutputStreamRMIProxy
{

    private OutputStream out;

    OutputStreamRMIProxyImpl(OutputStream out) throws RemoteException {
        this.out = out;
    }

    public synchronized void write(byte[] b) throws RemoteException {
        if (out == null) {
            throw new RemoteException("write failed",
                                      new IOException("stream closed"));
        }
        try {
            // The whole array is written in one call; callers send each chunk as its own array.
            out.write(b);
        } catch (IOException ioe) {
            throw new RemoteException("write failed", ioe);
        }
    }

    public synchronized void flush() throws RemoteException {
        if (out == null) {
            throw new RemoteException("flush failed",
                                      new IOException("stream closed"));
        }
        try {
            out.flush();
        } catch (IOException ioe) {
            throw new RemoteException("flush failed", ioe);
        }
    }

    public synchronized void close() throws RemoteException {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ioe) {
            throw new RemoteException("close failed", ioe);
        }
        // The field is cleared only after a successful close, so if close throws, a later close
        // attempts it again.
        out = null;
    }

}
