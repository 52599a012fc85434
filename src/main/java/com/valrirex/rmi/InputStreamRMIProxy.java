/*
 * Remote operations for pulling a server-side input stream in chunks, skipping, and closing it.
 */
package com.valrirex.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

interface InputStreamRMIProxy extends Remote {

    byte [] read(int len) throws RemoteException;

    long skip(long len) throws RemoteException;

    void close() throws RemoteException;

}
