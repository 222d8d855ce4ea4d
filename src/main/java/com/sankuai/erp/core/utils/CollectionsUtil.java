package com.sankuai.erp.core.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection helpers.
 */
public final class CollectionsUtil {

    private CollectionsUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** The first element, or null for a null or empty list. */
    public static <T> T first(List<T> list) {
        return isEmpty(list) ? null : list.get(0);
    }

    /** The last element, or null for a null or empty list. */
    public static <T> T last(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    /** Whether index is the list's last index; false for a null or empty list. */
    public static boolean isLastIndex(List<?> list, int index) {
        return !isEmpty(list) && index == list.size() - 1;
    }

    /** Empties the collection; null is left alone. */
    public static void clear(Collection<?> collection) {
        if (collection != null) {
            collection.clear();
        }
    }

    /** The elements as "[a, b, c]"; "null" for null. */
    public static String formatList(Collection<?> collection) {
        return String.valueOf(collection);
    }
}
