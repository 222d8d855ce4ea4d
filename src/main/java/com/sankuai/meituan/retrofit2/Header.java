/*
 * An immutable name-value pair; toString renders it in the "Name: value" form that MultipartBody
 * also writes for part headers.
 */
package com.sankuai.meituan.retrofit2;

/**
 * One HTTP header: a name and its value.
 */
public final class Header {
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

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
