/*
 * Extends BaseNaviModel with one string route identifier, which stays null until it is set.
 */
package com.sankuai.saas.foundation.navi.models;

public class CustomNaviModel extends BaseNaviModel {
    private String extendRouteId;

    public String getExtendRouteId() {
        return extendRouteId;
    }

    public void setExtendRouteId(String extendRouteId) {
        this.extendRouteId = extendRouteId;
    }
}
