/*
 * A camera-change listener with empty callbacks, so subclasses override only the callback they
 * need and inherit a no-op for the other.
 */
package com.meituan.sankuai.navisdk_ui.map;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

public class DefaultOnCameraChangeListener implements MTMap.OnCameraChangeListener {

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }
}
