/*
 * Recorder that prints each received invocation record, with a "record:" prefix, through its
 * toString form.
 */
package com.valrirex.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

// a trivial RMIRecorder that logs recorded method invocations via
//  System.out
public class LoggingRMIRecorderImpl extends UnicastRemoteObject
    implements RMIRecorder
{

    /**
     * Exporting happens in the superclass constructor, which is why creation can throw
     * RemoteException.
     */
    LoggingRMIRecorderImpl() throws RemoteException {
        super();
    }

    public void record(InvocationInfo invocationInfo)
        throws RemoteException
    {
        System.out.println(new StringBuffer()
               .append("record: ").append(invocationInfo));
    }
}
