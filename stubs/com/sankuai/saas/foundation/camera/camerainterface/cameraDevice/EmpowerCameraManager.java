// Stand-in for the camera SDK's camera device manager: EmpowerCameraManager (no camera device on this host).
package com.sankuai.saas.foundation.camera.camerainterface.cameraDevice;

import android.content.Context;
import android.graphics.Bitmap;

import com.sankuai.saas.foundation.camera.camerainterface.camera.AspectRatio;
import com.sankuai.saas.foundation.camera.camerainterface.camera.Constants;
import com.sankuai.saas.foundation.camera.camerainterface.camera.Size;
import com.sankuai.saas.foundation.camera.previewer.api.ICameraPreviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera device behind a camera view. This host has no camera: the settings are kept as
 * given, and opening reports a failure to the listeners, so no preview frames or pictures come.
 */
public class EmpowerCameraManager implements ICameraDevice {

    /** Error code given to onOpenFail when no camera can be opened. */
    public static final int ERROR_NO_CAMERA = -1;

    public interface OnCameraReadyListener {
        void onCameraReady(Object cameraTexture, Size textureSize);
    }

    public interface OnCameraListener {
        void onCameraReady(Object cameraTexture, Size textureSize);

        void onOpenFail(int errorCode, String message);
    }

    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, Object camera, Bitmap bitmap);
    }

    public interface OnCameraPreviewBufferCallback {
        void onDataAvailable(byte[] data, int width, int height, int stride, int format, int orientation);
    }

    private final Context context;
    private final ICameraPreviewer previewer;
    private final List<OnCameraListener> cameraListeners = new CopyOnWriteArrayList<>();
    private OnCameraReadyListener readyListener;
    private CameraPictureCallback pictureCallback;
    private OnCameraPreviewBufferCallback previewCallback;
    private Size desiredSize;
    private Size pictureSize;
    private Size cameraPictureSize;
    private boolean oneShotMode;
    private int facing = Constants.FACING_BACK;
    private int flash = Constants.FLASH_OFF;
    private float zoom;
    private float zoomFactor = 1f;
    private int displayOrientation;
    private AspectRatio aspectRatio = AspectRatio.DEFAULT;
    private int exposureCompensation;
    private boolean autoFocus;
    private boolean openFocusArea;
    private long autoFocusDuration;
    private boolean needFlushSession;
    private Object previewTexture;
    private String bid;

    public EmpowerCameraManager(Context context, ICameraPreviewer previewer) {
        this.context = context;
        this.previewer = previewer;
    }

    @Override
    public Size getPreviewSize() {
        return desiredSize;
    }

    @Override
    public Size getPictureSize() {
        return pictureSize;
    }

    @Override
    public List<Size> getPictureSizes() {
        // This stub returns a new empty list on each call, so a caller picking a picture or
        // preview size from it finds none, where a camera-backed device lists the sizes its camera
        // supports.
        return new ArrayList<>();
    }

    @Override
    public List<Size> getPreviewSizes() {
        return new ArrayList<>();
    }

    @Override
    public void setOneShotMode(boolean isOneShotMode) {
        oneShotMode = isOneShotMode;
    }

    @Override
    public void setCameraPictureSize(Size cameraPictureSize) {
        this.cameraPictureSize = cameraPictureSize;
    }

    @Override
    public void setPictureSize(Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    @Override
    public void setDesiredSize(Size desiredSize) {
        this.desiredSize = desiredSize;
    }

    @Override
    public void setFacing(int facing) {
        this.facing = facing;
    }

    @Override
    public void setPreviewTexture(Object cameraSurface) {
        previewTexture = cameraSurface;
    }

    @Override
    public void setCameraListener(OnCameraReadyListener listener) {
        readyListener = listener;
    }

    @Override
    public void addCameraListener(OnCameraListener listener) {
        if (listener != null) {
            cameraListeners.add(listener);
        }
    }

    @Override
    public void removeCameraListener(OnCameraListener listener) {
        cameraListeners.remove(listener);
    }

    @Override
    public void setPictureCallback(CameraPictureCallback cameraPictureCallback) {
        pictureCallback = cameraPictureCallback;
    }

    @Override
    public void setFlash(int flash) {
        this.flash = flash;
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        // Only the ratio currently held is reported, so this set has exactly one entry, where a
        // real camera reports the ratios its sizes allow.
        return new HashSet<>(Collections.singleton(aspectRatio));
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null || ratio.equals(aspectRatio)) {
            return false;
        }
        aspectRatio = ratio;
        return true;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public int getFlash() {
        return flash;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * The zoom range is fixed at 1 to 1 in this stub, whatever factor setZoomFactor was given.
     */
    @Override
    public float getMinZoomFactor() {
        return 1f;
    }

    @Override
    public float getMaxZoomFactor() {
        return 1f;
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public boolean isCameraOpened() {
        return false;
    }

    @Override
    public int getExposureCompensation() {
        return exposureCompensation;
    }

    @Override
    public void setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    @Override
    public boolean isExposureLockSupported() {
        return false;
    }

    @Override
    public float getExposureCompensationStep() {
        // The exposure step and range are fixed at zero here, so the compensation kept by
        // setExposureCompensation has no range a real camera would report.
        return 0f;
    }

    @Override
    public int getMinExposureCompensation() {
        return 0;
    }

    @Override
    public int getMaxExposureCompensation() {
        return 0;
    }

    @Override
    public boolean isCameraLightSupported() {
        return false;
    }

    @Override
    public boolean isFlashLightSupported() {
        return false;
    }

    @Override
    public boolean getAutoFocus() {
        return autoFocus;
    }

    @Override
    public void setAutoFocus(boolean autoFocus, boolean isTrigger) {
        this.autoFocus = autoFocus;
    }

    @Override
    public void setFocusArea(float x, float y, int cameraWidth, int cameraHeight, boolean forceUseAutoFocus) {
        // No camera: nothing to focus.
    }

    @Override
    public void setFocusArea(float x, float y, int cameraWidth, int cameraHeight) {
        setFocusArea(x, y, cameraWidth, cameraHeight, false);
    }

    @Override
    public void setAutoFocusDuration(long duration) {
        autoFocusDuration = duration;
    }

    @Override
    public void setOpenFocusArea(boolean openFocusArea) {
        this.openFocusArea = openFocusArea;
    }

    @Override
    public void setNeedFlushSession(boolean needFlushSession) {
        this.needFlushSession = needFlushSession;
    }

    @Override
    public void setPreviewCallback(OnCameraPreviewBufferCallback onCameraPreviewBufferCallback) {
        previewCallback = onCameraPreviewBufferCallback;
    }

    /** No camera is open, so no picture is taken and the callback is not called. */
    @Override
    public void takePicture() {
    }

    /**
     * Only listeners added through addCameraListener hear the failure; the listener given to
     * setCameraListener is never called. openAsync also lands here, so the failure arrives on the
     * caller's thread before the call returns.
     */
    @Override
    public void open() {
        for (OnCameraListener listener : cameraListeners) {
            listener.onOpenFail(ERROR_NO_CAMERA, "no camera available");
        }
    }

    @Override
    public void openAsync() {
        open();
    }

    @Override
    public void close() {
    }

    @Override
    public void requestFrame() {
    }

    @Override
    public void setBid(String bid) {
        this.bid = bid;
    }

    @Override
    public void requestFrameWithBuffer() {
    }
}
