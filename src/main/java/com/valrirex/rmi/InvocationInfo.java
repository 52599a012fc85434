/*
 * Serializable record of one intercepted call, holding the target name, method name, arguments,
 * result or thrown exception, and elapsed milliseconds. MethodDispatcher builds it and passes it
 * to an RMIRecorder.
 */
package com.valrirex.rmi;

import java.io.Serializable;

public class InvocationInfo implements Serializable
{

    protected String objectUrl;
    protected String method;
    /**
     * The array is stored as given. It is null for a call with no arguments, and its elements must
     * be serializable for the record to reach a remote recorder.
     */
    protected Object [] args;
    protected Object result;
    protected Throwable exception;
    protected long execTime;

    public InvocationInfo(String objectUrl,
                          String method, Object [] args,
                          Object result, Throwable exception,
                          long execTime)
    {
        this.objectUrl = objectUrl;
        this.method = method;
        this.args = args;
        this.result = result;
        this.exception = exception;
        this.execTime = execTime;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    public String getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }

    public Object getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }

    public long getExecTime() {
        return execTime;
    }

    /**
     * Shows the exception when one was thrown and the result otherwise; the result may be null,
     * for a void method for example.
     */
    public String toString() {
        return new StringBuffer()
            .append("InvocationInfo: ")
            .append(objectUrl).append(".").append(method).append("() [")
            .append(execTime).append(" ms] => ")
            .append(exception == null ? result : exception).toString();
    }

}
