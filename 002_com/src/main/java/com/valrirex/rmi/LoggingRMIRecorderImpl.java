package com.valrirex.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class LoggingRMIRecorderImpl extends UnicastRemoteObject
    implements RMIRecorder
{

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
