package com.valrirex.sql;

/**
 * Thrown when a statement String cannot be built into a DynamicStatement.
 */
public class StatementException extends Exception {

    /**
     * Carries only a message; no cause is attached.
     */
    public StatementException(String message) {
        super(message);
    }
}
