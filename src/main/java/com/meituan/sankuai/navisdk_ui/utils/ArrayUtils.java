/*
 * Returns true if any element is null; a null array returns false.
 */
package com.meituan.sankuai.navisdk_ui.utils;

public class ArrayUtils {
    public static <T> boolean hasNullElement(T[] arr) {
        if (arr == null) return false;
        for (T s : arr) {
            if (s == null) {
                return true;
            }
        }
        return false;
    }
}
