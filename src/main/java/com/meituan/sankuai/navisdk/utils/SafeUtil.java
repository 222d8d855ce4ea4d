/*
 * Null-tolerant equality: two nulls are equal, a single null is unequal, and otherwise a.equals(b)
 * decides.
 */
package com.meituan.sankuai.navisdk.utils;

public class SafeUtil {

    public static boolean safeEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }
}
