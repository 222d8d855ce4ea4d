/*
 * Same shape as EventOnRoad, an array of links plus a compliance flag, but used for warnings.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class WarningOnRoad {
    LinkInfo[] links;
    //是否合规
    boolean isRouteCompliant;

    public WarningOnRoad(LinkInfo[] links, boolean isRouteCompliant) {
        this.links = links;
        this.isRouteCompliant = isRouteCompliant;
    }

    public boolean getIsRouteCompliant() {
        return isRouteCompliant;
    }

    public LinkInfo[] getLinks() {
        return links;
    }
}
