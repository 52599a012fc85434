package com.valrirex.net.http;

/**
 * A name-value pair, e.g. a form parameter or a header.
 */
public class NVPair {

    private String name;
    private String value;

    /**
     * Both values are stored as given, and either may be null.
     */
    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
