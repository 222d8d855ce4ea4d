package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A camera change to apply to the map (CameraUpdateFactory makes them): it carries its message.
 */
public class CameraUpdate {
    private final CameraUpdateMessage cameraUpdateMessage;

    public CameraUpdate(CameraUpdateMessage cameraUpdateMessage) {
        this.cameraUpdateMessage = cameraUpdateMessage;
    }

    public CameraUpdateMessage getCameraUpdateMessage() {
        return cameraUpdateMessage;
    }

    /**
     * The position the update names, or null for one that names none (a point or bounds update).
     */
    public CameraPosition getCameraPosition() {
        return cameraUpdateMessage != null ? cameraUpdateMessage.cameraPosition : null;
    }

    @Override
    public String toString() {
        return String.valueOf(cameraUpdateMessage);
    }
}
