package com.meituan.android.mss.net;

/**
 * A header name and value as used for signing.
 */
public class Header {

    private final String name;

    private final String value;

    public Header(String name, String value) {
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
