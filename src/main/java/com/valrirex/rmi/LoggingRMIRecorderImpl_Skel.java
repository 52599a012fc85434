/*
 * Dispatches an incoming RMI call to a LoggingRMIRecorderImpl. Its single operation is record,
 * numbered 0. The dispatcher deserializes the InvocationInfo argument, passes it to the recorder,
 * and sends back an empty result.
 */
package com.valrirex.rmi;

public final class LoggingRMIRecorderImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void record(com.valrirex.rmi.InvocationInfo)")
    };
    
    private static final long interfaceHash = 1495124788284536374L;
    
    public java.rmi.server.Operation[] getOperations() {
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the method was chosen by hash. Only the hash of record is accepted;
	// any other hash is an unmarshalling error.
	if (opnum < 0) {
	    if (hash == 137026271149073313L) {
		opnum = 0;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	com.valrirex.rmi.LoggingRMIRecorderImpl server = (com.valrirex.rmi.LoggingRMIRecorderImpl) obj;
	switch (opnum) {
	case 0: // record(com.valrirex.rmi.InvocationInfo)
	{
	    com.valrirex.rmi.InvocationInfo $param_InvocationInfo_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// Deserializing the argument needs the InvocationInfo class here, plus the classes of its
		// args, result and exception. A class that cannot be found surfaces as an
		// UnmarshalException.
		$param_InvocationInfo_1 = (com.valrirex.rmi.InvocationInfo)(in.readObject());
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
            } finally {
		call.releaseInputStream();
	    }
	    server.record($param_InvocationInfo_1);
	    try {
		// record returns void, so the only reply is a normal empty result stream.
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	    
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }

}
