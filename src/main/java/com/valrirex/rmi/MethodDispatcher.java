/*
 * Serves as the proxy's invocation handler. For each call it times a reflective call on the
 * wrapped object, builds an InvocationInfo from the outcome, and hands that to the recorder. It
 * then returns the result or rethrows the exception.
 */
package com.valrirex.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * Forwards proxied calls to the wrapped object and reports each
 * invocation, with its outcome and duration, to the recorder.
 */
class MethodDispatcher implements InvocationHandler, Serializable {
    protected RMIRecorder recorder;
    protected Object obj;
    protected String objUrl;

    MethodDispatcher(RMIRecorder recorder, Object obj, String objUrl) {
        this.recorder = recorder;
        this.obj = obj;
        this.objUrl = objUrl;
    }


    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {

        System.out.println(new StringBuffer()
                           .append("invoke: method=").append(method));

        Object result = null;
        Throwable exception = null;

        // Wall-clock milliseconds are used, so a call shorter than the clock resolution is
        // recorded as 0 ms.
        long time0 = System.currentTimeMillis();
        try {
            result = method.invoke(obj, args);
        } catch (InvocationTargetException ite) {
            // The target's own exception is unwrapped, so the caller sees what the method threw
            // rather than the reflection wrapper. Other failures of the reflective call itself,
            // such as an access error, are recorded and rethrown unchanged.
            exception = ite.getTargetException();
        } catch (Throwable t) {
            exception = t;
        }
        long execTime = System.currentTimeMillis() - time0;

        InvocationInfo invocationInfo = new InvocationInfo(
            objUrl, method.getName(), args, result, exception, execTime);


        // A RemoteException from the recorder is only printed. It does not replace the result or
        // exception returned to the caller.
        try {
            recorder.record(invocationInfo);
        } catch (RemoteException re) {
            System.out.println(new StringBuffer()
                     .append("MehodDispatcher.invoke: failed to record: ")
                               .append(re));
        }

        if (exception != null) {
            throw exception;
        } else {
            return result;
        }
    }

}
