package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * A camera listener that also hears whether a gesture moved the camera, and which; the plain
 * callbacks come without a gesture.
 */
public abstract class OnCameraChangeExtraListener2 implements MTMap.OnCameraChangeListener {

    public abstract void onCameraChange(CameraPosition cameraPosition, boolean isGesture, CameraMapGestureType gestureType);

    public abstract void onCameraChangeFinish(CameraPosition cameraPosition, boolean isGesture, CameraMapGestureType gestureType);

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        onCameraChange(cameraPosition, false, CameraMapGestureType.NONE);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        onCameraChangeFinish(cameraPosition, false, CameraMapGestureType.NONE);
    }
}
