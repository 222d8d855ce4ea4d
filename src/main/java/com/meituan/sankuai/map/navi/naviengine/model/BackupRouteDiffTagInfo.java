/*
 * Pairs a route id with a list of BackupRouteDiffTag arrays, so each list entry can carry several
 * tags.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BackupRouteDiffTagInfo {

    private String routeId;


    /**
     * The list reference is stored and returned as is, so changes made through getTags are visible
     * to everyone holding this object.
     */
    private List<BackupRouteDiffTag[]> tags;

    public BackupRouteDiffTagInfo(String routeId, List<BackupRouteDiffTag[]> tags) {
        this.routeId = routeId;
        this.tags = tags;
    }

    public String getRouteId() {
        return routeId;
    }

    public List<BackupRouteDiffTag[]> getTags() {
        return tags;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setTags(List<BackupRouteDiffTag[]> tags) {
        this.tags = tags;
    }
}
