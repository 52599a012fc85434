package com.valrirex.html;

/**
 * Thrown when the text of an HTML tag cannot be parsed.
 */
public class HTMLParseException extends Exception {

    /**
     * Messages from HTMLTag.parseTag quote the failing tag text in angle brackets.
     */
    public HTMLParseException(String message) {
        super(message);
    }
}
