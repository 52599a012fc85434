package com.valrirex.html;

import java.util.Hashtable;

/**
 * A parsed HTML tag: its name, its type number, whether it is an end tag,
 * and its parameters.
 */
public class HTMLTag {

    public static final int T_UNKNOWN = 0;
    public static final int T_A = 1;
    public static final int T_AREA = 6;
    public static final int T_BASE = 10;
    public static final int T_BODY = 16;
    public static final int T_FRAME = 38;
    public static final int T_IMG = 50;
    public static final int T_LINK = 58;
    public static final int T_SCRIPT = 81;
    public static final int T_IFRAME = 105;

    private static final Hashtable types = new Hashtable();

    static {
        // Names and numbers pair up by position, so both arrays must keep the same length and
        // order.
        String[] names = {"A", "AREA", "BASE", "BODY", "FRAME", "IMG", "LINK", "SCRIPT", "IFRAME"};
        int[] numbers = {T_A, T_AREA, T_BASE, T_BODY, T_FRAME, T_IMG, T_LINK, T_SCRIPT, T_IFRAME};
        for (int i = 0; i < names.length; i++) {
            types.put(names[i], Integer.valueOf(numbers[i]));
        }
    }

    private String name;
    private int type;
    private boolean endTag;
    private Hashtable params = new Hashtable();

    private HTMLTag(String name, boolean endTag) {
        this.name = name;
        this.endTag = endTag;
        // The lookup needs the upper-case name; parseTag upper-cases it before calling here.
        Integer t = (Integer) types.get(name);
        type = (t == null) ? T_UNKNOWN : t.intValue();
    }

    /**
     * Parses the text of a tag, as found between its angle brackets,
     * e.g. <code>a href="x.html"</code> or <code>/a</code>.
     * Parameter names are case insensitive; a parameter without value is "".
     */
    public static HTMLTag parseTag(StringBuffer text) throws HTMLParseException {
        String s = text.toString();
        int len = s.length();
        int i = skipSpace(s, 0);
        // A leading '/' marks an end tag: "/a" gives name "A" with isEndTag true.
        boolean end = i < len && s.charAt(i) == '/';
        if (end) {
            i++;
        }
        int start = i;
        // The name stops at whitespace or '/', so "br/" gives "BR".
        while (i < len && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '/') {
            i++;
        }
        // e.g. "</>" or "/ a", where a space follows the slash.
        if (i == start) {
            throw new HTMLParseException("tag without name: <" + s + ">");
        }
        HTMLTag tag = new HTMLTag(s.substring(start, i).toUpperCase(), end);
        while ((i = skipSpace(s, i)) < len) {
            // A stray '/' between parameters, as in "br /", is skipped.
            if (s.charAt(i) == '/') {
                i++;
                continue;
            }
            start = i;
            while (i < len && s.charAt(i) != '=' && s.charAt(i) != '/' && !Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            // Lower-cased to match getParam; a repeated parameter keeps its last value.
            String param = s.substring(start, i).toLowerCase();
            String value = "";
            i = skipSpace(s, i);
            if (i < len && s.charAt(i) == '=') {
                i = skipSpace(s, i + 1);
                if (i < len && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
                    // The value ends at the next quote of the same kind, so "it's" fits inside
                    // double quotes.
                    int close = s.indexOf(s.charAt(i), i + 1);
                    if (close == -1) {
                        throw new HTMLParseException("unterminated value of " + param + " in <" + s + ">");
                    }
                    value = s.substring(i + 1, close);
                    i = close + 1;
                } else {
                    start = i;
                    // An unquoted value ends only at whitespace, so href=a/b keeps its slash.
                    while (i < len && !Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    value = s.substring(start, i);
                }
            }
            tag.params.put(param, value);
        }
        return tag;
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The name of the tag, in upper case. */
    public String getTagName() {
        return name;
    }

    /** The type number of the tag (T_A, T_IMG, ...), T_UNKNOWN for others. */
    public int getTagType() {
        return type;
    }

    public boolean isEndTag() {
        return endTag;
    }

    /**
     * The value of a parameter, or null if the tag does not have it.
     */
    public String getParam(String name) {
        // A null name throws NullPointerException.
        return (String) params.get(name.toLowerCase());
    }
}
