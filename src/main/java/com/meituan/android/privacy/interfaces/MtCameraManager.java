/*
 * Mirrors CameraManager for the camera2 API. Only the two open methods carry the Camera permission
 * label, so listing ids, reading characteristics, torch control and availability callbacks are
 * unannotated. Callback registration comes in Handler and Executor forms, and each callback type
 * has a matching unregister method.
 */
package com.meituan.android.privacy.interfaces;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.Executor;

public interface MtCameraManager {
    void registerAvailabilityCallbackOnHandler(@NonNull CameraManager.AvailabilityCallback callback, @Nullable Handler handler);

    void unregisterAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback);

    /**
     * Declared non-null, but it may throw CameraAccessException, as may the open, torch and
     * characteristics calls.
     */
    @NonNull
    String[] getCameraIdList() throws CameraAccessException;

    void registerTorchCallbackOnHandler(@NonNull CameraManager.TorchCallback callback, @Nullable Handler handler);

    void unregisterTorchCallback(@NonNull CameraManager.TorchCallback callback);

    @RequiresApi(api = 21)
    @RequiresPermission("Camera")
    void openCamera(@NonNull String cameraId, @NonNull CameraDevice.StateCallback callback, @Nullable Handler handler) throws CameraAccessException;

    void setTorchMode(@NonNull String cameraId, boolean enabled) throws CameraAccessException;

    @Nullable
    CameraCharacteristics getCameraCharacteristics(@NonNull String cameraId) throws CameraAccessException;

    void registerAvailabilityCallback(@NonNull Executor executor, @NonNull CameraManager.AvailabilityCallback callback);

    void registerTorchCallback(@NonNull Executor executor, @NonNull CameraManager.TorchCallback callback);

    /**
     * Executor form of openCamera, marked for API 28, whereas the Handler form is marked for API
     * 21.
     */
    @RequiresApi(api = 28)
    @RequiresPermission("Camera")
    void openCameraWithExecutor(@NonNull String cameraId, @NonNull Executor executor, @NonNull CameraDevice.StateCallback callback) throws CameraAccessException;

}
