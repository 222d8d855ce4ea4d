/*
 * Tracks the display rotation and the device's physical tilt and reports both to one listener.
 * enable stores the Display, starts the OrientationEventListener and reports the current display
 * rotation at once. Each sensor event then reports the display rotation in degrees, but only when
 * it changes, along with the tilt snapped to a multiple of 90. disable stops events and drops the
 * Display, so any later event is ignored. isLandscape reads the last display rotation seen.
 */
package com.sankuai.saas.foundation.camera.camerainterface.cameraOrientation;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

public class ScreenOrientationDetector {
    /**
     * 设备及显示旋转角与角度映射关系表
     */
    private static final SparseIntArray DISPLAY_ORIENTATIONS = new SparseIntArray();

    static {
        // Maps Surface rotation constants to degrees; a key not in the table reads back as 0, the
        // SparseIntArray default.
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_0, 0);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_90, 90);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_180, 180);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_270, 270);
    }

    public interface OnDisplayChangedListener {
        /**
         * 显示旋转方向改变回调
         *
         * @param displayOrientation 设备显示旋转角
         */
        void onDisplayOrientationChanged(int displayOrientation);

        /**
         * 设备旋转方向改变回调
         *
         * @param deviceOrientation 设备旋转角
         */
        void onDeviceOrientationChanged(int deviceOrientation);
    }

    /**
     * Holds a Surface rotation constant, not degrees; it is converted through DISPLAY_ORIENTATIONS
     * whenever reported.
     */
    private int mLastRotation = 0;
    private final OrientationEventListener mOrientationEventListener;
    private OnDisplayChangedListener mListener;
    private Display mDisplay;
    private Context mContext;

    public ScreenOrientationDetector(Context context, final OnDisplayChangedListener listener) {
        mListener = listener;
        mContext = context;
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degress) {
                // Skips events with no known angle, and every event while mDisplay is null, that
                // is before enable or after disable.
                if (degress != OrientationEventListener.ORIENTATION_UNKNOWN && mDisplay != null) {
                    int rotation = mDisplay.getRotation();
                    // The display callback fires only when the rotation differs from the last one
                    // seen.
                    if (mLastRotation != rotation) {
                        mLastRotation = rotation;
                        mListener.onDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(mLastRotation));
                    }
                    if (mListener != null) {
                        // Rounds to the nearest quadrant: 44 gives 89/90*90 = 0, 46 gives 91/90*90
                        // = 90, and 350 gives 395/90*90 = 360, which the % 360 below turns into 0.
                        degress = (degress + 45) / 90 * 90;
                        final int deviceOrientation = degress;
                        // With system auto-rotate on, an upside-down reading of 180 is dropped and
                        // never reported.
                        if (screenAutoRotate() && deviceOrientation % 360 == 180) {
                            return;
                        }
                        mListener.onDeviceOrientationChanged(deviceOrientation % 360);
                    }
                }
            }
        };
    }

    /**
     * 释放设备旋转角监听
     */
    public void disable() {
        mOrientationEventListener.disable();
        mDisplay = null;
    }

    /**
     * 注册设备旋转角监听
     */
    public void enable(Display display) {
        mDisplay = display;
        mOrientationEventListener.enable();
        // Records the current rotation and reports it right away, so the listener has a value
        // before any sensor event.
        mLastRotation = mDisplay.getRotation();
        mListener.onDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(mLastRotation));
    }

    /**
     * 获取系统自动旋转标志
     *
     * @return true: 开启
     */
    protected boolean screenAutoRotate() {
        boolean isOpen = false;
        try {
            // A value of 1 means auto-rotate is on; a missing setting leaves the result false.
            if (Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1) {// 自动旋转
                isOpen = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * 手机横竖屏,false 为竖屏
     */
    public boolean isLandscape() {
        // Converts the stored Surface constant to degrees; 90 or 270 counts as landscape.
        int rotation = DISPLAY_ORIENTATIONS.get(mLastRotation);
        return rotation == 90 || rotation == 270;
    }

}
