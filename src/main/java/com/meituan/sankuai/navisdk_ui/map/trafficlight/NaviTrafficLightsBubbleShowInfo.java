/*
 * Holds what is shown for one traffic-light bubble: the descriptor built from the countdown info,
 * the countdown info itself, two map markers and an int state. All of them are written and read
 * through plain getters and setters with no checks.
 */
package com.meituan.sankuai.navisdk_ui.map.trafficlight;

import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

public class NaviTrafficLightsBubbleShowInfo {
    /**
     * Fields stay null, and state 0, until their setters are called; nothing here keeps the
     * descriptor, the info and the markers consistent with one another.
     */
    private NaviMarkerDescriptor descriptor;
    private Marker firstMarker;
    private TrafficLightCountdownInfo countdownInfo;
    private Marker secondMarker;
    private int state;

    public NaviMarkerDescriptor getDescriptor() {
        return descriptor;
    }

    public TrafficLightCountdownInfo getCountdownInfo() {
        return countdownInfo;
    }

    public Marker getFirstMarker() {
        return firstMarker;
    }

    public Marker getSecondMarker() {
        return secondMarker;
    }

    public int getState() {
        return state;
    }

    public void setDescriptor(NaviMarkerDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setCountdownInfo(TrafficLightCountdownInfo countdownInfo) {
        this.countdownInfo = countdownInfo;
    }

    public void setFirstMarker(Marker firstMarker) {
        this.firstMarker = firstMarker;
    }

    public void setSecondMarker(Marker secondMarker) {
        this.secondMarker = secondMarker;
    }

    public void setState(int state) {
        this.state = state;
    }
}
