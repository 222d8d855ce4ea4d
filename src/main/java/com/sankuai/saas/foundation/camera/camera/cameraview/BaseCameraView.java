package com.sankuai.saas.foundation.camera.camera.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sankuai.saas.foundation.camera.camerainterface.camera.AspectRatio;
import com.sankuai.saas.foundation.camera.camerainterface.cameraDevice.EmpowerCameraManager;
import com.sankuai.saas.foundation.camera.camerainterface.cameraDevice.ICameraDevice;

/**
 * A camera preview view: what every camera view offers over its camera device (preview
 * start/stop, facing, flash, ratio, focus, frame data and state listeners).
 */
public abstract class BaseCameraView extends FrameLayout {

    public BaseCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Drops callbacks; the view is not used afterwards. */
    public abstract void onDestroy();

    public abstract void setCameraDataCallback(EmpowerCameraManager.OnCameraPreviewBufferCallback callback);

    public abstract ICameraDevice getCameraDevice();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract boolean getPreviewStart();

    public abstract void addCameraListener(QnhCameraView.CameraStateListener cameraListener);

    public abstract void removeCameraListener(QnhCameraView.CameraStateListener cameraListener);

    public abstract void setAspectRatio(AspectRatio ratio);

    public abstract void setAutoFocus(boolean autoFocus, boolean enableContinuous);

    public abstract void setFacing(int facing);

    public abstract int getFacing();

    public abstract void setFlash(int flash);

    /** The business token the camera is opened under. */
    public abstract void setPrivacyToken(String bid);
}
