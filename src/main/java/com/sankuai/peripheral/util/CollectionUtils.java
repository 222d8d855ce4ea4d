/*
 * Null-tolerant helpers. They format collections and maps as bracketed strings and test
 * collections, object arrays and byte arrays for null or emptiness.
 */
package com.sankuai.peripheral.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {
    private CollectionUtils() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    /**
     * Returns "null" for a null collection and "[]" for an empty one. Otherwise it joins each
     * item's toString with ", ", writing null items as null.
     */
    public static String collectionToString(Collection<?> collection) {
        if (collection == null) {
            return "null";
        }

        // i counts the items still to print, so the separator goes only between items. For [a, b],
        // after a i=1 adds ", ", and after b i=0 adds nothing.
        int i = collection.size();
        if (i == 0) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[');

        for (Object item : collection) {
            sb.append(item == null ? "null" : item.toString());
            i--;
            if (i > 0) {
                sb.append(", ");
            }
        }

        return sb.append(']').toString();
    }

    /**
     * Same scheme as collectionToString, writing each entry as key:value; for example {a:1,
     * b:null}.
     */
    public static String mapToString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }

        int i = map.size();
        if (i == 0) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        Set<? extends Map.Entry<?, ?>> entrySet = map.entrySet();
        for (Map.Entry<?, ?> entry : entrySet) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            sb.append((key == null) ? "null" : key.toString());
            sb.append(":");
            sb.append((value == null) ? "null" : value.toString());

            i--;
            if (i > 0) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * byte[] needs its own overload because a primitive array is not an Object[].
     */
    public static boolean isNullOrEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isNullOrEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmptyCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmptyBytes(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    public static boolean isNotEmptyArray(Object[] array) {
        return array != null && array.length > 0;
    }
}
