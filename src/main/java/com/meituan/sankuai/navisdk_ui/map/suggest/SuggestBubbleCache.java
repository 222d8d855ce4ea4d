/*
 * Keeps route geometry between bubble dodge runs in three hash maps: screen points by integer
 * index, navigation points by string key, and a two-level map of point lists by string key and
 * then by index. putLatLngs and getLatLngs read and write only the two-level map. The other two
 * maps are handed out as live objects. clear() empties all three at once.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.utils.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备选路线缓存
 */
public class SuggestBubbleCache {
    @NonNull
    private final Map<Integer, List<LatLng>> latLngsByIndex = new HashMap<>();
    @NonNull
    private final Map<String, List<NaviPoint>> pointsByKey = new HashMap<>();
    @NonNull
    private final Map<String, Map<Integer, List<LatLng>>> latLngsByKeyAndIndex = new HashMap<>();

    public void clear() {
        latLngsByIndex.clear();
        pointsByKey.clear();
        latLngsByKeyAndIndex.clear();
    }

    /**
     * The inner map for a key is created on its first put. A later put with the same key and index
     * replaces the stored list, because HashMap keeps one value per key.
     */
    public void putLatLngs(String key, int index, List<LatLng> latLngs) {
        Map<Integer, List<LatLng>> value = MapUtils.getMapValue(latLngsByKeyAndIndex, key);
        if (value == null) {
            value = new HashMap<>();
            latLngsByKeyAndIndex.put(key, value);
        }
        value.put(index, latLngs);
    }

    @NonNull
    public Map<String, List<NaviPoint>> getPointsByKey() {
        // Returns the field itself, so callers fill or read this map directly, and clear() also
        // empties what a caller still holds.
        return pointsByKey;
    }

    public List<LatLng> getLatLngs(String key, int index) {
        Map<Integer, List<LatLng>> value = MapUtils.getMapValue(latLngsByKeyAndIndex, key);
        return MapUtils.getMapValue(value, index);
    }

    @NonNull
    public Map<Integer, List<LatLng>> getLatLngsByIndex() {
        return latLngsByIndex;
    }
}
