/*
 * Null-tolerant checks for string arguments: emptiness, equality and a required-value check.
 */
package com.sankuai.peripheral.util;

/**
 * Description : String传参的判定
 */
public class Strings {
    private Strings() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    public static void requireNotEmpty(String string, String message) {
        if (isNullOrEmpty(string)) {
            // Null and empty input both raise NullPointerException.
            throw new NullPointerException(message);
        }
    }

    public static boolean isEqual(String s1, String s2) {
        // Two nulls are equal; a null and a non-null never are.
        return (s1 == null) ? (s2 == null) : s1.equals(s2);
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNotEmpty(String string) {
        return string != null && string.length() > 0;
    }

    public static boolean isNotEqual(String s1, String s2) {
        // The exact negation of isEqual, with the same null handling.
        return (s1 == null) ? (s2 != null) : !s1.equals(s2);
    }


}
