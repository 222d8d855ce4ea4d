/*
 * Holds one lazily created, process-wide object with an enable switch and start and end
 * coordinates. The fields are public, so callers can also set them directly without the setters.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class DebugPreSetting {
    private static DebugPreSetting instance;

    public boolean enabled = false;
    public LatLng startPoint, endPoint;

    private DebugPreSetting() {
    }

    /**
     * Creates the object on the first call, and every later call returns that same object.
     */
    public static DebugPreSetting getInstance() {
        if (instance == null) {
            instance = new DebugPreSetting();
        }
        return instance;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }
}
