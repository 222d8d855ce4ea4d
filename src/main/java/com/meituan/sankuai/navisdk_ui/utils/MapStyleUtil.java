/*
 * Maps a stored integer back to a MapStyle value.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import com.meituan.sankuai.navisdk_ui.skin.MapStyle;

public class MapStyleUtil {
    public static MapStyle styleFromOrdinal(int type) {
        if (type == MapStyle.AUTO.ordinal()) {
            return MapStyle.AUTO;
        } else if (type == MapStyle.DAY.ordinal()) {
            return MapStyle.DAY;
        } else if (type == MapStyle.NIGHT.ordinal()) {
            return MapStyle.NIGHT;
        }
        // Any ordinal that does not match AUTO, DAY or NIGHT falls back to AUTO.
        return MapStyle.AUTO;
    }
}
