/*
 * Holds the state a view reads: the view mode (0 until set), the location (null until set) and the
 * map style (AUTO until set). Only the nested editor can write these fields; other code gets
 * getters alone.
 */
package com.meituan.sankuai.navisdk_ui;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;

public class ViewData {
    private int viewMode = 0;
    private NaviLocation location;
    private MapStyle mapStyle = MapStyle.AUTO;

    public int getViewMode() {
        return viewMode;
    }

    public NaviLocation getLocation() {
        return location;
    }

    public MapStyle getMapStyle() {
        return mapStyle;
    }

    /**
     * Owns one ViewData, created in its constructor, and changes it in place. Setters called after
     * getViewData are therefore visible to anyone holding the returned instance.
     */
    public static class ViewDataEditor {
        @NonNull
        private final ViewData viewData;

        public ViewDataEditor() {
            viewData = new ViewData();
        }

        @NonNull
        public ViewData getViewData() {
            return viewData;
        }

        public void setViewMode(int viewMode) {
            this.viewData.viewMode = viewMode;
        }

        public void setLocation(NaviLocation location) {
            this.viewData.location = location;
        }

        public void setMapStyle(MapStyle mapStyle) {
            this.viewData.mapStyle = mapStyle;
        }
    }
}
