package com.valrirex.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A throwable that carries the throwable it was caused by (the
 * "chained" one), so the whole chain can be reported.
 *
 * @see ChainedError
 * @see ChainedException
 * @see ChainedRuntimeException
 */
public interface ChainedThrowable {

    /** Returns the chained throwable, or null if there is none. */
    Throwable getChained();

    /** Returns the messages of the chain, the innermost first. */
    String getChainedMessage();

    /** Prints the stack traces of the chain to System.err. */
    void printChainedStackTrace();

    /** Prints the stack traces of the chain to the given stream. */
    void printChainedStackTrace(PrintStream s);

    /** Prints the stack traces of the chain to the given writer. */
    void printChainedStackTrace(PrintWriter s);
}
