/*
 * Owns one camera and its setup, with the instance lock on every method but the two size getters.
 * openDriver opens the camera if none is held, using the requested id or the default, and attaches
 * the surface. It computes sizes only on its first call, then applies parameters. If the camera
 * rejects them, it restores the parameters saved before the attempt and retries in safe mode.
 * startPreview and stopPreview switch preview on and off, creating or dropping an AutoFocusManager
 * each time, and closeDriver releases the camera.
 */
package com.sankuai.saas.foundation.scancode.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.scancode.util.Size;

import java.io.IOException;

public class CameraManager {

    private final CameraConfigurationManager configManager;

    private Camera camera;
    private AutoFocusManager autoFocusManager;
    private boolean initialized;
    private boolean previewing;
    /**
     * A negative value means the default camera is opened.
     */
    private int requestedCameraId = -1;

    public CameraManager() {
        this.configManager = new CameraConfigurationManager();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized Camera openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            if (requestedCameraId >= 0) {
                theCamera = OpenCameraInterface.open(requestedCameraId);
            } else {
                theCamera = OpenCameraInterface.open();
            }

            if (theCamera == null) {
                // A camera that cannot be opened is reported as an IOException with no message.
                throw new IOException();
            }

            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);

        // Sizes are computed once per manager, so a camera reopened after closeDriver reuses the
        // first sizes.
        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(theCamera);
        }

        Camera.Parameters parameters = theCamera.getParameters();
        // The parameters are flattened before configuring, so they can be restored if the camera
        // rejects the new ones.
        String parametersFlattened =
            parameters == null ? null : parameters.flatten(); // Save these, temporarily
        try {
            configManager.setDesiredCameraParameters(theCamera, false);
        } catch (RuntimeException re) {
            SaLogger.errorWithThrowable(
                "scancode",
                "Camera rejected parameters. Setting only minimal safe-mode parameters",
                re);
            SaLogger.debug("scancode", "Resetting to saved camera params: " + parametersFlattened);
            // Reset:
            if (parametersFlattened != null) {
                // The saved string is written onto a fresh parameters object, then safe mode is
                // tried once; a second failure is only logged.
                parameters = theCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    theCamera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(theCamera, true);
                } catch (RuntimeException re2) {
                    // Well, darn. Give up
                    SaLogger.errorWithThrowable(
                        "scancode", "Camera rejected even safe-mode parameters! No configuration", re2);
                }
            }
        }

        return camera;
    }

    public synchronized void setManualCameraId(int cameraId) {
        requestedCameraId = cameraId;
    }

    public synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
            // A new focus manager is made per preview start, because one instance moves INIT to
            // RUNNING to STOPPED only once.
            autoFocusManager = new AutoFocusManager(camera);
            autoFocusManager.start();
        }
    }

    public synchronized void stopPreview() {
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Not synchronized; returns null until openDriver has run once.
     */
    public Size getCameraResolution() {
        return configManager.getCameraResolution();
    }

    public Size getScreenResolution() {
        return configManager.getScreenResolution();
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }
}
