package com.valrirex.html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Splits an HTML document into tokens: the words of its text and its tags.
 * The value of a tag token is the text between its angle brackets, as
 * {@link HTMLTag#parseTag} takes it; comments are skipped.
 */
public class HTMLStreamTokenizer {

    /** Token type: the end of the stream. */
    public static final int TT_EOF = -1;

    /** Token type: a word of text. */
    public static final int TT_TEXT = -2;

    /** Token type: a tag. */
    public static final int TT_TAG = -3;

    /**
     * Marks an empty push-back slot; it must differ from -1, which read() returns at end of
     * stream.
     */
    private static final int NONE = -2;

    private Reader in;
    private int peekc = NONE;
    private int ttype = 0;
    private StringBuffer value = new StringBuffer();
    private int lineNumber = 1;

    public HTMLStreamTokenizer(Reader in) {
        this.in = in;
    }

    public HTMLStreamTokenizer(InputStream is) {
        this(new BufferedReader(new InputStreamReader(is)));
    }

    /**
     * Reads the next token.
     * @return its type: TT_EOF, TT_TEXT or TT_TAG.
     */
    public int nextToken() throws IOException {
        while (true) {
            // Cleared on every pass, since a skipped comment loops back here with text already
            // buffered.
            value.setLength(0);
            int c = read();
            while (c != -1 && Character.isWhitespace((char) c)) {
                c = read();
            }
            if (c == -1) {
                return ttype = TT_EOF;
            }
            if (c == '<') {
                c = read();
                // Only '/', '!', '?' or a letter after '<' opens a tag; otherwise '<' starts a
                // word, e.g. "x<3" yields "x" then "<3".
                if (c == '/' || c == '!' || c == '?' || (c != -1 && Character.isLetter((char) c))) {
                    if (readTag(c)) {
                        return ttype = TT_TAG;
                    }
                    continue;
                }
                value.append('<');
            }
            while (c != -1 && c != '<' && !Character.isWhitespace((char) c)) {
                value.append((char) c);
                c = read();
            }
            if (c == '<') {
                // Pushed back so the next call starts the tag, e.g. "foo<b>" gives "foo" then tag
                // "b".
                peekc = c;
            }
            return ttype = TT_TEXT;
        }
    }

    /** Reads a tag up to its closing '&gt;'; false if it was a comment. */
    private boolean readTag(int c) throws IOException {
        int quote = 0;
        for (; c != -1; c = read()) {
            // A '>' inside a quoted value does not end the tag; the quotes stay in the text for
            // parseTag.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '>') {
                return true;
            } else if (c == '"' || c == '\'') {
                quote = c;
            }
            value.append((char) c);
            if (value.length() == 3 && value.toString().equals("!--")) {
                int dashes = 0;
                // Skips to the first '>' preceded by at least two dashes; an unclosed comment runs
                // to end of stream.
                for (c = read(); c != -1 && (c != '>' || dashes < 2); c = read()) {
                    dashes = (c == '-') ? dashes + 1 : 0;
                }
                return false;
            }
        }
        // A tag cut off by end of stream is still returned with the text read so far.
        return true;
    }

    private int read() throws IOException {
        int c = peekc;
        if (c != NONE) {
            peekc = NONE;
            return c;
        }
        c = in.read();
        if (c == '\n') {
            lineNumber++;
        }
        return c;
    }

    public int getTokenType() {
        return ttype;
    }

    /**
     * The value of the current token: a word, or the text of a tag.
     */
    public StringBuffer getStringValue() {
        // The same buffer is cleared by the next nextToken(); copy it to keep the text.
        return value;
    }

    /** The line the tokenizer has read up to, counted from 1. */
    public int getLineNumber() {
        return lineNumber;
    }
}
