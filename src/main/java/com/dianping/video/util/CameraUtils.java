/*
 * Helpers for the legacy Camera and Camera2 APIs. They compute how far a camera preview must
 * rotate to match the screen, and read or write legacy camera parameters while logging exceptions
 * instead of throwing them. They also decide whether every camera on the device qualifies for
 * Camera2, using the privacy wrapper's camera manager.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dianping.video.log.CodeLogProxy;
import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.MtCameraManager;
import com.meituan.android.privacy.interfaces.Privacy;

public class CameraUtils {
    // 根据屏幕方向计算camera跟随屏幕旋转多少度
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation(); // 屏幕的Rotation有四个状态，0，1，2，3
            int degrees = 0;
            // An unexpected rotation value leaves degrees at 0.
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            // For the front camera, the rotation is added to the sensor orientation and the result
            // is then complemented to undo the mirror: orientation 270 with rotation 90 gives 0,
            // then 0. The back camera subtracts instead, with +360 keeping the result
            // non-negative: orientation 90 with rotation 270 gives 180.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = (info.orientation + degrees) % 360;
                degrees = (360 - degrees) % 360;

            } else {
                degrees = (info.orientation - degrees + 360) % 360;
            }
            return degrees;
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the camera info or the display fails, returns 270 for one specific device
            // model and 90 for all others.
            return "Nexus 5X".equals(android.os.Build.MODEL) ? 270 : 90;
        }

    }

    /**
     * Returns null for a null camera or when reading fails; the failure is only logged.
     */
    public static Camera.Parameters getCameraParameters(MtCamera mCamera) {
        Camera.Parameters cameraParameters = null;
        if (mCamera == null) {
            return null;
        }
        try {
            cameraParameters = mCamera.getParameters();
        } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(ViewUtils.class, "get camera params fail ,info is " +
                    e.getMessage());
        }
        return cameraParameters;
    }

    public static boolean isCamera2Supported(Context context,String bisId) {
        if (context == null) {
            return false;
        }
        // Devices below API 23 are reported as unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        try {
            MtCameraManager manager = Privacy.createCameraManager(context, bisId);
            if (manager == null) {
                return false;
            }
            String[] cameraIds = manager.getCameraIdList();
            if (cameraIds.length == 0) { // No cameras found
                return false;
            }
            // Every camera must qualify: one blank id or one LEGACY camera makes the whole answer
            // false, so a FULL back camera with a LEGACY front camera gives false. A camera that
            // reports no level is accepted.
            for (String id : cameraIds) {
                if (id == null || id.trim().isEmpty()) {
                    return false;
                }
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);

                Integer level = characteristics.get(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                if (level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * No-op when either argument is null; a rejected parameter set is logged, not thrown.
     */
    public static void setCameraParameters(MtCamera mCamera, Camera.Parameters cameraParameters) {
        if (mCamera == null || cameraParameters == null) {
            return;
        }
        try {
            mCamera.setParameters(cameraParameters);
        } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(ViewUtils.class, "set camera params fail ,info is " +
                    e.getMessage());
        }
    }
}
