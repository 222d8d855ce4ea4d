// Stand-in for the Edfu camera SDK's camera view: EdfuCameraView (no camera device on this host).
package com.meituan.android.edfu.edfucamera.cameraview;

import android.content.Context;
import android.widget.FrameLayout;

import com.meituan.android.edfu.camerainterface.camera.AspectRatio;
import com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager;

/**
 * The view the Edfu camera previews into. Here it is an empty frame over a camera manager that
 * has no camera; facing, flash and ratio are kept as set.
 */
public class EdfuCameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private final EdfuCameraManager cameraManager = new EdfuCameraManager();
    private int facing = FACING_BACK;
    private int flash;
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private String privacyToken;

    public EdfuCameraView(Context context) {
        super(context);
    }

    public EdfuCameraManager getCameraController() {
        return cameraManager;
    }

    public void startPreview() {
        cameraManager.open();
    }

    public void stopPreview() {
        cameraManager.close();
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
