package com.valrirex.util;

/**
 * Thrown when the arguments do not comply with the arguments pattern.
 *
 * @see ArgParser
 */
public class ArgParseException extends Exception {

    /**
     * Carries only a message, which names the argument or value at fault.
     */
    public ArgParseException(String msg) {
        super(msg);
    }
}
