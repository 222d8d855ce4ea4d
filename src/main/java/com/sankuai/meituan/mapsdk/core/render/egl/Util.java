/*
 * Static comparison helpers that return -1, 0 or 1; the public constructor throws, so the class
 * can only be used through its static methods.
 */
package com.sankuai.meituan.mapsdk.core.render.egl;

public class Util {
    public Util() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }

    public static int compareInts(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static int compareBooleans(Boolean lhs, Boolean rhs) {
        return lhs == rhs ? 0 : (lhs ? 1 : -1);
    }
}
