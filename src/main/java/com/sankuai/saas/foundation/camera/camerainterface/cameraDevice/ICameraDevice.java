/*
 * Declares the camera device operations callers use. These cover opening and closing, preview and
 * picture sizing, aspect ratio, facing, flash, zoom, exposure, focus, capture and frame requests.
 * Results and events come back through listener and callback types nested in EmpowerCameraManager.
 * Nothing here fixes an implementation or a required call order.
 */
package com.sankuai.saas.foundation.camera.camerainterface.cameraDevice;

import com.sankuai.saas.foundation.camera.camerainterface.camera.AspectRatio;
import com.sankuai.saas.foundation.camera.camerainterface.camera.Size;

import java.util.List;
import java.util.Set;

public interface ICameraDevice {
    Size getPreviewSize();

    Size getPictureSize();

    List<Size> getPictureSizes();

    List<Size> getPreviewSizes();

    void setOneShotMode(boolean isOneShotMode);

    void setCameraPictureSize(Size cameraPictureSize);

    void setPictureSize(Size pictureSize);

    void setDesiredSize(Size desiredSize);

    void setFacing(int mFacing);

    void setPreviewTexture(Object cameraSurface);

    /**
     * The ready listener goes in through a single setter, while OnCameraListener has an add and
     * remove pair.
     */
    void setCameraListener(EmpowerCameraManager.OnCameraReadyListener listener);

    void addCameraListener(EmpowerCameraManager.OnCameraListener listener);

    void removeCameraListener(EmpowerCameraManager.OnCameraListener listener);

    void setPictureCallback(EmpowerCameraManager.CameraPictureCallback cameraPictureCallback);

    void setFlash(int mFlash);

    void setZoom(float setZoom);

    void setDisplayOrientation(int mDisplayOrientation);

    Set<AspectRatio> getSupportedAspectRatios();

    /**
     * Returns a boolean result rather than throwing, so callers should check it.
     */
    boolean setAspectRatio(AspectRatio ratio);

    AspectRatio getAspectRatio();

    int getFacing();

    int getFlash();

    float getZoom();

    /**
     * Zoom is exposed twice: as setZoom/getZoom, and as a zoom factor with minimum and maximum
     * getters.
     */
    void setZoomFactor(float zoomFactor);

    float getMinZoomFactor();

    float getMaxZoomFactor();

    boolean isZoomSupported();


    boolean isCameraOpened();

    /**
     * Exposure compensation is an int bounded by the min and max getters, with a separate float
     * step.
     */
    int getExposureCompensation();

    void setExposureCompensation(int exposureCompensation);

    boolean isExposureLockSupported();

    float getExposureCompensationStep();

    int getMinExposureCompensation();

    int getMaxExposureCompensation();

    boolean isCameraLightSupported();

    boolean isFlashLightSupported();

    boolean getAutoFocus();

    void setAutoFocus(boolean autoFocus, boolean isTrigger);

    /**
     * The four-argument overload below takes the same point and size without the forceUseAutoFocus
     * flag.
     */
    void setFocusArea(float x, float y, int cameraWidth, int cameraHeight, boolean forceUseAutoFocus);

    void setFocusArea(float x, float y, int cameraWidth, int cameraHeight);

    void setAutoFocusDuration(long duration);

    void setOpenFocusArea(boolean openFocusArea);

    void setNeedFlushSession(boolean needFlushSession);

    /**
     * The preview callback set here pairs with requestFrame and requestFrameWithBuffer further
     * down.
     */
    void setPreviewCallback(EmpowerCameraManager.OnCameraPreviewBufferCallback onCameraPreviewBufferCallback);

    void takePicture();

    void open();

    void openAsync();

    void close();

    void requestFrame();

    void setBid(String bid);

    void requestFrameWithBuffer();

}
