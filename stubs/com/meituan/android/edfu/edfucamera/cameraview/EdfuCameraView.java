// Stand-in for the Edfu camera SDK's camera view: EdfuCameraView, over its camera manager (the device's camera).
package com.meituan.android.edfu.edfucamera.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.android.edfu.camerainterface.camera.AspectRatio;
import com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager;
import com.meituan.android.edfu.edfupreviewer.api.IEdfuPreviewer;
import com.meituan.android.edfu.edfupreviewer.surface.SurfacePreviewer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view the Edfu camera previews into. Here it is an empty frame (nothing is drawn) over its
 * camera manager, which opens the device's camera of the view's facing under its privacy token;
 * flash and ratio are kept as set.
 */
public class EdfuCameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private final EdfuCameraManager cameraManager = new EdfuCameraManager();
    private int facing = FACING_BACK;
    private int flash;
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private String privacyToken;
    private final List<CameraStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private IEdfuPreviewer mPreviewer;
    private boolean previewStarted;

    /** Told of camera state changes; 1 is an opened camera. */
    public interface CameraStateListener {
        void CameraStateChange(int state);
    }

    public EdfuCameraView(Context context) {
        super(context);
    }

    public EdfuCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the view the preview is drawn into; subclasses choose the kind. */
    public IEdfuPreviewer createPreviewer(Context context) {
        return new SurfacePreviewer(context);
    }

    public IEdfuPreviewer getPreviewer() {
        if (mPreviewer == null) {
            mPreviewer = createPreviewer(getContext());
        }
        return mPreviewer;
    }

    public void addCameraStateListener(CameraStateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public void removeCameraStateListener(CameraStateListener listener) {
        stateListeners.remove(listener);
    }

    public void setCameraDataCallback(EdfuCameraManager.OnCameraPreviewBufferCallback callback) {
        cameraManager.setPreviewBufferCallback(callback);
    }

    /** Whether a preview is running. */
    public boolean getPreviewStart() {
        return previewStarted;
    }

    /** Stops the preview and lets the camera go. */
    public void releaseCamera() {
        stopPreview();
    }

    public EdfuCameraManager getCameraController() {
        return cameraManager;
    }

    /** Opens the camera and starts its preview; the state listeners hear of an opened camera (1). */
    public void startPreview() {
        previewStarted = cameraManager.open(facing, privacyToken);
        if (previewStarted) {
            for (CameraStateListener listener : stateListeners) {
                listener.CameraStateChange(1);
            }
        }
    }

    public void stopPreview() {
        cameraManager.close();
        previewStarted = false;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    public void setAspectRatio(AspectRatio ratio) {
        if (ratio != null) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setPrivacyToken(String privacyToken) {
        this.privacyToken = privacyToken;
    }
}
