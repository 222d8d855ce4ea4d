/*
 * Describes an event on the road as an array of links plus whether the route is compliant.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class EventOnRoad {
    LinkInfo[] links;
    //是否合规
    boolean isRouteCompliant;

    /**
     * The links array is stored by reference; an empty or null array is accepted.
     */
    public EventOnRoad(LinkInfo[] links, boolean isRouteCompliant) {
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
