/*
 * Remote operations for pushing bytes into a server-side output stream, then flushing and closing
 * it.
 */
package com.valrirex.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

interface OutputStreamRMIProxy extends Remote {

    public void write(byte[] b) throws RemoteException;
    public void flush() throws RemoteException;
    public void close() throws RemoteException;

}
