/*
 * Wraps the system CameraManager so that the two camera-opening calls go through
 * MtSystemCallManager.executeSystemCall, with the business id and a one-element array holding
 * "Camera". The query and callback methods forward straight to the framework. The constructor
 * looks up the service once; if that lookup fails, cameraManager stays null and every method
 * returns early, returning nothing, null or an empty array. Each opening call wraps the framework
 * call in a SystemCall that stores any CameraAccessException in a ResultAndException instead of
 * throwing it, and the exception is thrown again once executeSystemCall returns. Several methods
 * also return silently below the API level their framework overload needs.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtCameraManager;

import java.util.concurrent.Executor;

/**
 *  CameraManager隐私代理类
 */

public class MtCameraManagerImpl implements MtCameraManager {

    /**
     * Null when the service lookup fails; every public method checks it before use.
     */
    private CameraManager cameraManager;
    /**
     * Passed unchanged to executeSystemCall on each open call.
     */
    private String businessId;

    /**
     * One manager per instance, used only by the two opening methods.
     */
    private MtSystemCallManager systemCallManager;

    public MtCameraManagerImpl(@NonNull Context context, @NonNull String businessId) {
        this.businessId = businessId;
        systemCallManager = new MtSystemCallManager();
        try {
            // Any exception is swallowed here, leaving cameraManager null so that later calls
            // become no-ops.
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        } catch (Exception e) {
        }
    }

    /**
     * 打开camera
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void openCamera(@NonNull final String cameraId, @NonNull final CameraDevice.StateCallback callback,
                           @Nullable final Handler handler)
            throws CameraAccessException {
        // Without a manager nothing is opened and the StateCallback is never invoked, so the
        // caller gets neither an error nor a device.
        if (cameraManager == null) {
            return;
        }
        // The real openCamera runs inside call(); the result may be null, and the check below
        // allows for that.
        ResultAndException result =
                systemCallManager.executeSystemCall("cameramanager.oCamera_SSH", businessId, new String[]{"Camera"}, new MtSystemCallManager.SystemCall<ResultAndException>() {
                    @Override
                    public ResultAndException call() {
                        try {
                            cameraManager.openCamera(cameraId, callback, handler);
                            // A null exception marks success for the check below.
                            return new ResultAndException(null, null);
                        } catch (CameraAccessException e) {
                            // call() cannot throw a checked exception, so the failure is carried
                            // out in the result and thrown afterwards.
                            return new ResultAndException(null, e);
                        }
                    }
                }, false);
        // A null result or a null exception both end the method quietly, the same as success.
        if (result != null && result.exception != null) {
            // The cast holds because call() only ever stores a CameraAccessException.
            throw (CameraAccessException) result.exception;
        }
    }

    /**
     * Not routed through systemCallManager; framework exceptions reach the caller directly.
     */
    @Nullable
    @Override
    public CameraCharacteristics getCameraCharacteristics(@NonNull String cameraId) throws CameraAccessException {
        if (cameraManager == null) {
            return null;
        }
        return cameraManager.getCameraCharacteristics(cameraId);
    }

    @Override
    public void registerTorchCallback(@NonNull Executor executor, @NonNull CameraManager.TorchCallback callback) {
        // The Executor overload of registerTorchCallback needs API 28, so older devices skip
        // registration without notice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (cameraManager != null) {
            cameraManager.registerTorchCallback(executor, callback);
        }
    }

    /**
     * Returns an empty array rather than null, so callers can loop over the result without a null
     * check.
     */
    @NonNull
    @Override
    public String[] getCameraIdList() throws CameraAccessException {
        if (cameraManager == null) {
            return new String[0];
        }
        return cameraManager.getCameraIdList();
    }

    @Override
    public void setTorchMode(@NonNull String cameraId, boolean enabled) throws CameraAccessException {
        // setTorchMode needs API 23; below that, the request is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (cameraManager != null) {
            cameraManager.setTorchMode(cameraId, enabled);
        }
    }

    /**
     * No version check, unlike the register methods.
     */
    @Override
    public void unregisterAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback) {
        if (cameraManager == null)
            return;
        cameraManager.unregisterAvailabilityCallback(callback);
    }

    @Override
    public void registerAvailabilityCallback(@NonNull Executor executor, @NonNull CameraManager.AvailabilityCallback callback) {
        // The Executor overload needs API 28, the same as registerTorchCallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (cameraManager != null) {
            cameraManager.registerAvailabilityCallback(executor, callback);
        }
    }

    @Override
    public void unregisterTorchCallback(@NonNull CameraManager.TorchCallback callback) {
        // Guarded at API 23 to match the Handler-based torch registration below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (cameraManager != null) {
            cameraManager.unregisterTorchCallback(callback);
        }
    }

    @Override
    public void registerAvailabilityCallbackOnHandler(@NonNull CameraManager.AvailabilityCallback callback, @Nullable Handler handler) {
        if (cameraManager == null)
            return;
        cameraManager.registerAvailabilityCallback(callback, handler);
    }

    /**
     * Same flow as openCamera, but it uses the Executor overload and a different key string.
     */
    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void openCameraWithExecutor(@NonNull final String cameraId, @NonNull final Executor executor, @NonNull final CameraDevice.StateCallback callback)
            throws CameraAccessException {
        if (cameraManager == null) {
            return;
        }
        ResultAndException result =
                systemCallManager.executeSystemCall("cameramanager.oCamera_SES", businessId, new String[]{"Camera"}, new MtSystemCallManager.SystemCall<ResultAndException>() {
                    @Override
                    public ResultAndException call() {
                        try {
                            cameraManager.openCamera(cameraId, executor, callback);
                            return new ResultAndException(null, null);
                        } catch (CameraAccessException e) {
                            return new ResultAndException(null, e);
                        }
                    }
                }, false);
        if (result != null && result.exception != null) {
            throw (CameraAccessException) result.exception;
        }
    }

    @Override
    public void registerTorchCallbackOnHandler(@NonNull CameraManager.TorchCallback callback, @Nullable Handler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (cameraManager != null) {
            cameraManager.registerTorchCallback(callback, handler);
        }
    }
}
