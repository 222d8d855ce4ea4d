package com.sankuai.common.utils;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
