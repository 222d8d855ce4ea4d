package com.sankuai.saas.foundation.navi.models;

/**
 * Navigation along a route the SDK planned earlier: routeId is the id that route calculation
 * returned. routeId stays null until it is set.
 */
public class SDKNaviModel extends BaseNaviModel {
    private String routeId;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }
}
