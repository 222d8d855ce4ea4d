/*
 * Holds the Set-Cookie header name and removes every double quote from a string, returning null
 * for null.
 */
package com.meituan.msi.util;

public class NetworkUtil {
    public static final String SET_COOKIE = "Set-Cookie";

    public static String stripQuotes(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\"", "");
    }
}
