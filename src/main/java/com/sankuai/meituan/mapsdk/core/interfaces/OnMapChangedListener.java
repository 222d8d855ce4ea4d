package com.sankuai.meituan.mapsdk.core.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * Told by the renderer of each change of the map (the reason code and the camera then) and of the
 * camera's state (4 moving, 5 changed, 6 gesture move).
 */
public interface OnMapChangedListener {
    default void onMapChanged(int reason, CameraPosition cameraPosition) {
    }

    default void onCameraStateChanged(int state, CameraPosition cameraPosition) {
    }
}
