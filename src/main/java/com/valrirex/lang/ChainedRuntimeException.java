/*
 * Unchecked exception holding an optional cause, with helpers that print every stack trace in the
 * chain and join every message into one line. Printing starts with this exception's trace and then
 * descends into the cause. A ChainedThrowable cause continues the recursion, while any other cause
 * prints only its own trace.
 */
package com.valrirex.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Implements a "chained" throwable. An implementation of the 
 * ChainedThrowable that extends java.lang.RuntimeException. 
 *
 * @see ChainedThrowable
 */
public class ChainedRuntimeException extends RuntimeException 
    implements ChainedThrowable {

    private Throwable chained;

    public ChainedRuntimeException(String s) {
        super(s);
       	chained = null;
    }

    public ChainedRuntimeException(String s, Throwable t) {
        super(s);
       	chained = t;
    }

    public Throwable getChained() {
        return chained;
    }

    /**
     * Defaults to standard error.
     */
    public void printChainedStackTrace() {
        printChainedStackTrace(System.err);
    }
    
    public void printChainedStackTrace(PrintStream s) {
        printStackTrace(s);
        if (chained != null) { 
            if (chained instanceof ChainedThrowable) {
                ((ChainedThrowable)chained).printChainedStackTrace(s);
            } else {
                chained.printStackTrace(s);
            }
        }
    }

    public void printChainedStackTrace(PrintWriter s) {
        printStackTrace(s);
        if (chained != null) {  
            if (chained instanceof ChainedThrowable) {
                ((ChainedThrowable)chained).printChainedStackTrace(s);
            } else {
                chained.printStackTrace(s);
            }
        }
    }

    public String getChainedMessage() {
        StringBuffer chainMessage = new StringBuffer();
        if (chained != null) {
            if (chained instanceof ChainedThrowable) {
                chainMessage.append(((ChainedThrowable)chained).getChainedMessage());
            } else {
                chainMessage.append(chained.getMessage());
            }
            chainMessage.append(": ");
        }
        // Appended after the cause text, so cause "timeout" under "lookup failed" reads "timeout:
        // lookup failed". With no cause, the result is just this message.
        chainMessage.append(getMessage());
        return chainMessage.toString();
    }

    public String toString() {
    	// Omits the chained causes; getChainedMessage gives the joined text.
    	return getClass().getName() + ": " + getMessage();
    }

}
