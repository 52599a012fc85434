/*
 * Dispatches an incoming RMI call to an InputStreamRMIProxyImpl. It resolves which operation was
 * requested, reads that operation's arguments from the call, runs close, read or skip on the
 * target, and writes the result back. Operations are numbered by their position in the operations
 * array.
 */
package com.valrirex.rmi;

public final class InputStreamRMIProxyImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void close()"),
	new java.rmi.server.Operation("byte read(int)[]"),
	new java.rmi.server.Operation("long skip(long)")
    };
    
    private static final long interfaceHash = 4152311101638521079L;
    
    public java.rmi.server.Operation[] getOperations() {
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller picked the method by its per-method hash. An unknown hash
	// is rejected before any argument is read. A non-negative opnum is accepted only when the
	// interface hash matches.
	if (opnum < 0) {
	    if (hash == -4742752445160157748L) {
		opnum = 0;
	    } else if (hash == -918606272172419861L) {
		opnum = 1;
	    } else if (hash == -6657565146902442675L) {
		opnum = 2;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	com.valrirex.rmi.InputStreamRMIProxyImpl server = (com.valrirex.rmi.InputStreamRMIProxyImpl) obj;
	switch (opnum) {
	case 0: // close()
	{
	    // close takes no arguments, so the argument stream is released at once, before the server
	    // method runs.
	    call.releaseInputStream();
            server.close();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}

	case 1: // read(int)
	{
	    int $param_int_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		// The argument stream is released in finally, both after a successful read and when
		// unmarshalling fails, and always before the possibly slow server read.
		call.releaseInputStream();
	    }
	    byte [] $result = server.read($param_int_1);
	    try {
		// read returns a null array at end of stream, and that null is written as a null object.
		call.getResultStream(true).writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}

	case 2: // skip(long)
	{
	    long $param_long_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_long_1 = in.readLong();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    long $result = server.skip($param_long_1);
            try {
		// The skipped count is written as a primitive long, to match how the argument was read.
		call.getResultStream(true).writeLong($result);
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
