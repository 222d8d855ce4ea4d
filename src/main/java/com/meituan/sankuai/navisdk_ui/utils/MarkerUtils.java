/*
 * Reads the group and index kept in a marker's MarkerTag, tests markers against them, and removes
 * markers from the map. Markers with no tag, or a tag of another type, report -1 for both values.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.collision.MarkerTag;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

/**
 * 聚合标记点Marker Api层工具
 */
public class MarkerUtils {
    public static int getMarkerGroup(Marker marker) {
        final MarkerTag tag = TypeUtil.castOrNull(marker.getTag(),
                MarkerTag.class);
        // A missing or foreign tag gives -1, so matchesGroup(marker, -1) also matches untagged
        // markers.
        if (null == tag) return -1;
        return tag.level;
    }

    public static int getMarkerIndex(Marker marker) {
        final MarkerTag tag = TypeUtil.castOrNull(marker.getTag(),
                MarkerTag.class);
        if (null == tag) return -1;
        return tag.type;
    }

    /**
     * 拿掉地图上的Marker时所需的标准操作
     */
    public static Marker destroyMarker(Marker marker) {
        if (null == marker) return null;
        // Removal from the map comes before destroy.
        marker.remove();
        marker.destroy();
        // Always null, so callers can clear their field in one step with marker =
        // destroyMarker(marker).
        return null;
    }

    public static boolean matchesGroup(Marker marker, int group) {
        return getMarkerGroup(marker) == group;
    }

    public static boolean matchesIndex(Marker marker, int index) {
        return getMarkerIndex(marker) == index;
    }
}
