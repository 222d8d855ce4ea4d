package com.meituan.met.mercury.load.utils;

import java.util.Collection;

/**
 * The loader's small checks.
 */
public final class DDUtils {
    private DDUtils() {
    }

    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
