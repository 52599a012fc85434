/*
 * Dispatches an incoming RMI call to an OutputStreamRMIProxyImpl. It maps the request to close,
 * flush or write, numbered by position in the operations array. It reads any arguments, calls the
 * target, and returns an empty result, since all three operations are void.
 */
package com.valrirex.rmi;

public final class OutputStreamRMIProxyImpl_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void close()"),
	new java.rmi.server.Operation("void flush()"),
	new java.rmi.server.Operation("void write(byte[])")
    };
    
    private static final long interfaceHash = 2972838463628251584L;
    
    public java.rmi.server.Operation[] getOperations() {
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws Exception
    {
	if (opnum < 0) {
	    // The close hash matches the input stream dispatcher's, because an RMI method hash depends
	    // only on the method's name and signature.
	    if (hash == -4742752445160157748L) {
		opnum = 0;
	    } else if (hash == 5055409455670303531L) {
		opnum = 1;
	    } else if (hash == 3094630799168190275L) {
		opnum = 2;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	OutputStreamRMIProxyImpl server = (OutputStreamRMIProxyImpl) obj;
	switch (opnum) {
	case 0: // close()
	{
	    // close and flush carry no arguments, so the argument stream is released before the server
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

	case 1: // flush()
	{
	    call.releaseInputStream();
            server.flush();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}

	case 2: // write(byte[])
	{
	    byte [] $param_arrayOf_byte_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The byte array arrives as a serialized object and is cast back. Read failures and
		// unknown classes are both reported as UnmarshalException, after the stream has been
		// released in finally.
		$param_arrayOf_byte_1 = (byte [])in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.write($param_arrayOf_byte_1);
	    try {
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
