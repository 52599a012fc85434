package com.valrirex.web;

/**
 * Thrown by a WebHandler that cannot allocate what a job or tree needs.
 */
public class WebException extends Exception {

    /**
     * Thrown when no free flag bit is left.
     */
    public WebException(String message) {
        super(message);
    }
}
