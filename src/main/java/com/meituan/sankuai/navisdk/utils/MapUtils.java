/*
 * Null-tolerant wrappers over Map operations that treat a null map as empty. Clearing or merging
 * into a null map does nothing, a lookup returns null, and the emptiness check returns true.
 */
package com.meituan.sankuai.navisdk.utils;

import java.util.Map;

public class MapUtils {

    /**
     * 清空map
     * @param map
     * @param <K>
     * @param <V>
     */
    public static <K, V> void clearMap(Map<K, V> map) {
        if (map == null) {
            return;
        }
        map.clear();
    }

    /**
     * 从map中获取元素
     * @param map
     * @param k
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> V getMapValue(Map<K, V> map, K k) {
        if (map == null) {
            return null;
        }
        return map.get(k);
    }

    public static <K, V> boolean isMapEmpty(Map<K, V> map) {
        if (map == null) {
            return true;
        }
        return map.isEmpty();
    }

    public static <K, V> void mergeMap(Map<K, V> dst, Map<? extends K, ? extends V> src) {
        if (dst == null || src == null) {
            return;
        }
        // putAll overwrites any key dst already holds with src's value.
        dst.putAll(src);
    }
}
