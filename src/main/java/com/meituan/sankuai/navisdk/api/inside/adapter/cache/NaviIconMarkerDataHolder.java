/*
 * Keeps the most recent icon marker list in one public static field. clear() sets it to null, so
 * readers must handle null.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter.cache;

import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;

import java.util.List;

public class NaviIconMarkerDataHolder {

    public static List<NaviIconMarkerInfo> iconMarkerInfos;

    public static void clear() {
        iconMarkerInfos = null;
    }
}
