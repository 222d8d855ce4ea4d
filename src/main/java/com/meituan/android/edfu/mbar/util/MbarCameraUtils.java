/*
 * Sets fixed camera tuning once through applyDeviceSettings, and adjusts exposure compensation
 * frame by frame in adjustExposure from the brightness measured on the detected code.
 * adjustExposure keeps per-instance state: the current compensation, a first-frame flag, the time
 * of the last applied change, and separate low and high brightness counters. It does nothing
 * unless both LightSensorManager.sensorEnabled and the static exposureEnabled flag are true. The
 * counters grow on every qualifying frame, but a change is applied only when more than 500 ms have
 * passed since the last applied change and a counter has gone above 2.
 */
package com.meituan.android.edfu.mbar.util;

import android.util.Log;

import com.meituan.android.edfu.camerainterface.cameraDevice.ICameraDevice;
import com.meituan.android.edfu.mbar.camera.decode.impl.MBarParameter;

public class MbarCameraUtils {



    /**
     * When compensation is needed, this uses the device minimum, raised to -4 if the device is
     * limited or scan zoom is on; for example a minimum of -12 gives -4, and a minimum of -2 stays
     * -2.
     */
    public static void applyDeviceSettings(ICameraDevice cameraDevice) {
        if (DeviceInfoUtils.needExposureCompensation()) {
            if (DeviceInfoUtils.limitExposureCompensation() || StatisticsUtil.enableScanZoom) {
                cameraDevice.setExposureCompensation(Math.max(cameraDevice.getMinExposureCompensation(), -4));
            } else {
                cameraDevice.setExposureCompensation(cameraDevice.getMinExposureCompensation());
            }
        }
        if (StatisticsUtil.enableScanZoom){
            cameraDevice.setZoomFactor(1.3f);
        }
        // The log prints the device minimum, not the value that was actually set.
        Log.d(logTag,"EXPOSURE:"+cameraDevice.getMinExposureCompensation());
    }

    private static final String logTag = "MbarCameraUtils";
    public static final int EXPOSURE_MODE_OFF = 0;
    public static final int EXPOSURE_MODE_AUTO = 1;

    // 是否允许根据亮度调整曝光
    public static boolean exposureEnabled = false;

    // 当前曝光补偿值（初始为 0）
    private int exposureCompensation = 0;


    // 首帧标记（默认 true，取得初始曝光补偿后为 false）
    private boolean firstFrame = true;


    /**
     * This is updated only when a device was present and a value was pushed to it, so it starts at
     * 0 and the first 500 ms check passes at once.
     */
    private long lastAdjustTime = 0;        // 上次调整曝光的时间

    private int lowBrightnessCount = 0;
    private int highBrightnessCount = 0;




    public void adjustExposure(MBarParameter mBarParameter, ICameraDevice mICameraDevice) {
        if ( LightSensorManager.sensorEnabled ) {
            if ( exposureEnabled ) {
                // With a null device the flag stays true, so initialisation is tried again on the
                // next frame.
                if (firstFrame && mICameraDevice != null) {
                    exposureCompensation = Math.max(mICameraDevice.getMinExposureCompensation(), -4);
                    //只在第一次初始化曝光补偿
                    firstFrame = false;
                }
                float elapse = System.currentTimeMillis() - lastAdjustTime;

                // A negative brightness is never counted as low.
                if ((mBarParameter.codeBrightness <= mBarParameter.getLowBrightnessThreshold() && mBarParameter.codeBrightness >= 0.)) {
                    // 亮度低；
                    lowBrightnessCount++;
                }

                if ((mBarParameter.codeBrightness >= mBarParameter.getHighBrightnessThreshold())) {
                    // 亮度高；增加 highBrightnessCount 的计数
                    highBrightnessCount++;
                }


                Log.d(logTag, "🐲 CurrentExposureCompensation " + exposureCompensation + "  codeBrightness " + mBarParameter.codeBrightness );
                //距上次调整超过500ms，则调整当前曝光
                if ( elapse > 500 ) {
                    // 累计超过 2 次图片亮度低
                    if (lowBrightnessCount > 2) {
                        // The counter is reset before the null check, so without a device the
                        // count is lost and only the local compensation value changes.
                        lowBrightnessCount = 0;  // 重置计数
                        // Brightens by one step and never above 0; for example -4 becomes -3, and
                        // 0 stays 0.
                        exposureCompensation = Math.min(0, exposureCompensation + 1);

                        if (mICameraDevice != null) {
                            mICameraDevice.setExposureCompensation(exposureCompensation);
                            lastAdjustTime = System.currentTimeMillis();
                        }
                    }

                    // 累计超过 2 次图片亮度高
                    if (highBrightnessCount > 2) {
                        highBrightnessCount = 0;  // 重置计数
                        exposureCompensation = exposureCompensation - 4;

                        if (mICameraDevice != null) {
                            // Clamps to half the minimum, with integer division truncating toward
                            // zero; for a minimum of -12 the floor is -6, so -3 goes to -7 and
                            // then to -6.
                            exposureCompensation = Math.max(mICameraDevice.getMinExposureCompensation()/2, exposureCompensation);
                            mICameraDevice.setExposureCompensation(exposureCompensation);
                            lastAdjustTime = System.currentTimeMillis();
                        }
                    }

                }
            }
        }
    }


}
