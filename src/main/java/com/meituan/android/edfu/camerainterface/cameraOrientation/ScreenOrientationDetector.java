package com.meituan.android.edfu.camerainterface.cameraOrientation;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Turns sensor tilt and display rotation into callbacks: display rotation in degrees when it
 * changes, and device orientation snapped to 0, 90, 180 or 270.
 */
public class ScreenOrientationDetector {


    /**
     * 各显示旋转值对应的角度
     */
    private static final SparseIntArray rotationDegrees = new SparseIntArray();
    static {
        rotationDegrees.put(Surface.ROTATION_0, 0);
        rotationDegrees.put(Surface.ROTATION_90, 90);
        rotationDegrees.put(Surface.ROTATION_180, 180);
        rotationDegrees.put(Surface.ROTATION_270, 270);
    }

    /**
     * 上一次显示旋转角度
     */
    private int lastRotation = 0;

    /**
     * 屏幕方向旋转监听回调
     */
    private OnDisplayChangedListener listener;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 显示
     */
    private Display display;


    /**
     *
     * @param context       activity或fragment的context
     * @param listener      OnDisplayChangedListener
     */
    public ScreenOrientationDetector(Context context, OnDisplayChangedListener listener) {
        //传递回调
        this.listener = listener;
        //保存上下文
        this.context = context;
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor reports unknown when the device lies flat, so no direction can be
                // derived.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // The display is null before start() and after stop(), so late sensor events are
                // ignored.
                if (display == null) {
                    return;
                }
                int rotation = display.getRotation();
                // The display callback fires only when the window rotation actually changes, not
                // on every sensor tick.
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    //设置surfaceview的角度
                    ScreenOrientationDetector.this.listener.onDisplayOrientationChanged(rotationDegrees.get(lastRotation));
                }
                if (ScreenOrientationDetector.this.listener != null) {
                    // Rounds to the nearest multiple of 90, e.g. 44 -> 0, 45 -> 90, 350 -> 360,
                    // which % 360 folds back to 0.
                    orientation = (orientation + 45) / 90 * 90;
                    //判断是否开启屏幕旋转
                    if (isAutoRotateEnabled() && orientation % 360 == 180) {
                        return;
                    }
                    orientation = orientation % 360;
                    //回调设备当前方向
                    ScreenOrientationDetector.this.listener.onDeviceOrientationChanged(orientation);
                }
            }
        };
    }

    /**
     * 屏幕方向旋转监听回调
     */
    private final OrientationEventListener orientationListener;

    /**
     * 关闭监听回调
     */
    public void stop(){
        orientationListener.disable();
        display = null;
    }

    /**
     * 开启监听回调
     * @param display   注意： display的获取可以在 activity中通过 getWindow().getDecorView().getDisplay()获取
     *                  fragment中通过把container传进来，通过 container.getDisplay()获取
     */
    public void start(Display display){
        this.display = display;
        orientationListener.enable();

        // Reports the current rotation at once so the listener has a value before any change
        // event.
        lastRotation = this.display.getRotation();
        listener.onDisplayOrientationChanged(rotationDegrees.get(lastRotation));
    }

    /**
     * 屏幕方向旋转监听回调
     */
    public interface OnDisplayChangedListener {
        /**
         * 显示旋转角度变化，（注意方法调用的上下文）
         * @param degrees 当前显示的旋转角度
         */
        void onDisplayOrientationChanged(int degrees);

        /**
         * 设备方向变化，（注意方法调用的上下文）
         * @param degrees 设备当前方向
         */
        void onDeviceOrientationChanged(int degrees);
    }

    /**
     * 获取当前窗口状态是否为横屏窗口状态
     * @return 当前窗口状态
     */
    public boolean isLandscapeRotation(){
        // SparseIntArray.get returns 0 for an unknown rotation key, which counts as portrait here.
        int rotation = rotationDegrees.get(lastRotation);
        return rotation ==90 || rotation == 270;
    }

    /**
     * 系统是否开启了自动旋转屏幕
     *
     * @return 是否允许旋转
     */
    protected boolean isAutoRotateEnabled() {
        boolean b = false;
        try {
            // The value 1 means auto-rotate is on; a missing setting is treated as off.
            if ((1 == Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION))) {
                b = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

}
