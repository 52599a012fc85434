package com.valrirex.rmi;

import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import sun.rmi.registry.RegistryImpl;

/**
 * Registry that wraps every bound object in a proxy which reports
 * each invocation to an RMIRecorder.
 * The RMI registry already keeps track of the local name and remote interface
 * of registered objects. RecorderRegistryImpl adds tracking of method
 * invocations via invocation handlers. It can be run in its own
 * JVM as a custom RMI registry.
 * Having this functionality as part of the registry allows
 * (1) tight integration with the registry remote interface and 
 * (2) centralized enforcement of tracking on all registered objects without
 * 	modifying existing client, server, and recorder code.
 */
public class RecorderRegistryImpl extends RegistryImpl
{

    /**
     * The same recorder is shared by every wrapper this registry creates.
     */
    protected RMIRecorder recorder;

    public RecorderRegistryImpl(int port, RMIRecorder recorder)
                throws RemoteException {
        super(port);
        this.recorder = recorder;
    }

    // Create a remote wrapper using a dynamic proxy that intercepts
    // method calls (invoke handler) to record the details of each
    // method invocation.
    // Requires obj's remote interface(s).
    protected Remote createWrapper(Remote obj, String objName)
            throws RemoteException
    {
        MethodDispatcher dispatcher = new MethodDispatcher(
                            this.recorder, obj, objName);
        // getInterfaces lists only the interfaces declared directly by this class, not those
        // inherited from superclasses, so the proxy implements only those.
        Class clazz = obj.getClass();
        Remote wrapper = null;
        try {
            // Proxy creation throws IllegalArgumentException, for example when an interface is not
            // visible from the class loader; it is rethrown as a RemoteException.
            wrapper = (Remote)Proxy.newProxyInstance(clazz.getClassLoader(),
                                         clazz.getInterfaces(), dispatcher);
        } catch (IllegalArgumentException iae) {
            throw new RemoteException(new StringBuffer()
                    .append("failed to create wrapper: ").append(iae).toString());
        }

        return wrapper;
    }

    // bind or rebind an object without wrapping it
    protected void plainRebind(String name, Remote obj)
            throws RemoteException, AccessException {
        // Bypasses wrapping, so calls to an object bound this way are not recorded.
        super.rebind(name, obj);
    }

    // bind an object, saving the wrapper
    public void bind(String name, Remote obj)
            throws RemoteException,
                   AlreadyBoundException,
                   AccessException {
        System.out.println(new StringBuffer()
                .append("bind: name=").append(name)
                .append(", obj=").append(obj));
        // The registry stores the wrapper, so lookups hand out the proxy and never the object
        // itself.
        super.bind(name, createWrapper(obj, name));
    }

    // rebind an object, saving the wrapper
    public void rebind(String name, Remote obj)
            throws RemoteException, AccessException {
        System.out.println(new StringBuffer()
                .append("rebind: name=").append(name)
                .append(", obj=").append(obj));
        super.rebind(name, createWrapper(obj, name));
    }

    public Remote lookup(String name)
            throws RemoteException, NotBoundException, AccessException
    {
        System.out.println(new StringBuffer()
                .append("lookup: name=").append(name));
        // Returns the stored entry as it is, which is already the wrapper for objects bound
        // through bind or rebind.
        return super.lookup(name);
    }

    public void unbind(String name)
		throws RemoteException, NotBoundException, AccessException
    {
        System.out.println(new StringBuffer()
                .append("unbind: name=").append(name));
	super.unbind(name);
    }

    public String [] list()
            throws RemoteException, AccessException {
        System.out.println("list");
        return super.list();
    }

    public static void main(String [] args) {

        String usage = new StringBuffer()
           .append("Usage: RecorderRegistryImpl <port> ")
           .append("[<RMIRecorder URL> | <RMIRecorder class> <name>]")
           .append("\nSpecify RMIRecorder URL to use a remote RMIRecorder.")
           .append("\nOtherwise, specify an RMIRecorder class to instantiate and bind")
           .append("\nto a name. If no RMIRecorder is specified, a LoggingRMIRecorder")
           .append("\nwill be created and bound in this registry with the name ")
           .append("'LoggingRMIRecorder'.")
           .toString();

        // Accepts a port alone, a port with a recorder URL, or a port with a class name and a
        // binding name.
        if (args.length < 1 || args.length > 3) {
            System.out.println(usage);
            System.exit(-1);
        }

        int port = 0;
        try {
            port = Integer.parseInt(args[0]);
        } catch (NumberFormatException nfe) {
            System.out.println(new StringBuffer()
                               .append("Invalid port: ").append(nfe));
            System.out.println(usage);
            System.exit(-1);
        }

        RMIRecorder recorder = null;
        String name = null;
        boolean bound = false;
        if (args.length == 2) {
            // lookup URL of remote RMIRecorder
            try {
                recorder = (RMIRecorder)Naming.lookup(args[1]);
                // A remote recorder is already bound elsewhere, so it is not bound in this
                // registry.
                bound = true;
            } catch (Exception e) {
                System.out.println(new StringBuffer()
                                   .append("Failed to lookup RMIRecorder: ")
                                   .append(e));
                System.out.println(usage);
                System.exit(-1);
            }
        } else if (args.length == 3) {
            // create RMIRecorder class
            String className = args[1];
            name = args[2];
            try {
                // The class needs an accessible no-argument constructor and must implement
                // RMIRecorder; otherwise the exception is caught below.
                recorder = (RMIRecorder)Class.forName(className).newInstance();
            } catch (Exception e) {
                System.out.println(new StringBuffer()
                                   .append("Failed to create RMIRecorder: ")
                                   .append(e));
                System.out.println(usage);
                System.exit(-1);
            }
        } else {
            // With only a port, the logging recorder is created and bound under this fixed name.
            name = "LoggingRMIRecorder";
            try {
                recorder = new LoggingRMIRecorderImpl();
            } catch (RemoteException re) {
                System.out.println(new StringBuffer()
                                   .append("Failed to create RMIRecorder: ")
                                   .append(re));
                System.out.println(usage);
                System.exit(-1);
            }
        }

        RecorderRegistryImpl registry = null;
        try {
            // The registry is exported on the given port here, so a port already in use fails at
            // this point.
            registry = new RecorderRegistryImpl(port, recorder);
        } catch (RemoteException re) {
            System.out.println(new StringBuffer()
                               .append("Failed to create registry: ").append(re));
            System.out.println(usage);
            System.exit(-1);
        }

        if (!bound) {
            // bind the recorder name - use plainRebind to prevent
            //  the RecorderRegistryImpl from wrapping the recorder!
            try {
                // Binding through plainRebind keeps the recorder's own calls from being recorded.
                registry.plainRebind(name, recorder);
            } catch (RemoteException re) {
                System.out.println(new StringBuffer()
                                   .append("Failed to bind recorder: ").append(re));
                System.exit(-1);
            }
        }

        // keep the registry process alive
        try {
            // An interruption ends the sleep and returns from main.
            Thread.sleep(Long.MAX_VALUE);
        } catch (Exception ignored) {
        }
    }

}
