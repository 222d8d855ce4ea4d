// Stand-in for the IoT link SDK's collection helpers.
package com.meituan.banma.matrix.wifi.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Drops the entries whose key or value is null, in place. */
    public static <K, V> void normalize(Map<K, V> map) {
        if (map == null) {
            return;
        }
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, V> entry = it.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                it.remove();
            }
        }
    }

    /** The list cut into consecutive chunks of at most size elements; the last may be shorter. */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> chunks = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return chunks;
        }
        int step = Math.max(1, size);
        for (int i = 0; i < list.size(); i += step) {
            chunks.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + step))));
        }
        return chunks;
    }
}
