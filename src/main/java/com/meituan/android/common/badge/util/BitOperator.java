/*
 * Static helpers that test, set or clear bits in an int flag set.
 */
package com.meituan.android.common.badge.util;

public final class BitOperator {

    public static boolean hasFlag(int flag, int targetFlag) {
        // True when any bit of targetFlag is set, not only when all of them are.
        return (flag & targetFlag) != 0;
    }

    public static int setFlag(int flag, int targetFlag, boolean result) {
        if (result) {
            return flag | targetFlag;
        }
        // Clears targetFlag's bits, so setFlag(5, 4, false) gives 1.
        return flag & ~targetFlag;
    }
}
