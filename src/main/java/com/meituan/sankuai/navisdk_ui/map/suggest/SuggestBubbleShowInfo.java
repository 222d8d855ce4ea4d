/*
 * Holds the display state of one backup-route bubble: its tag data, its computed marker
 * descriptor, the marker on the map, and an integer state that starts idle. The class only stores
 * and returns these values and leaves every change to its callers.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

public class SuggestBubbleShowInfo {
    private BackupRouteDiffTagInfo tagInfo;
    private NaviMarkerDescriptor descriptor;
    private Marker marker;
    /**
     * Starts as STATE_IDLE. setState accepts any int and does not check it against the two
     * constants.
     */
    private int state = STATE_IDLE;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    public BackupRouteDiffTagInfo getTagInfo() {
        return tagInfo;
    }

    public NaviMarkerDescriptor getDescriptor() {
        return descriptor;
    }

    public Marker getMarker() {
        return marker;
    }

    public int getState() {
        return state;
    }

    public void setTagInfo(BackupRouteDiffTagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setDescriptor(NaviMarkerDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setState(int state) {
        this.state = state;
    }
}
