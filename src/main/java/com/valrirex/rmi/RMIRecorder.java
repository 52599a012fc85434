/*
 * Remote callback that receives one InvocationInfo for every call made through a proxy.
 */
package com.valrirex.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIRecorder extends Remote
{

    void record(InvocationInfo invocationInfo) throws RemoteException;

}
