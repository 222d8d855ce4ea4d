/*
 * Reports ambient light readings and dark or bright changes from the light sensor. start registers
 * this object with the privacy-wrapped sensor manager, onSensorChanged forwards each lux value and
 * decides darkness, and stop unregisters. By default, darkness uses hysteresis between 45 and 450
 * lux. When a non-negative standard is given, a single cutoff is used instead. The latest verdict
 * is also kept in a static flag shared by all instances.
 */
package com.sankuai.saas.foundation.ebar.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;

/**
 * 光照强度检测
 */
public class LightSensorManager implements SensorEventListener {

    private static final float BRIGHT_ENOUGH_LUX = 450f;
    private static final float TOO_DARK_LUX = 45f;

    private Sensor           lightSensor;
    public OnLuxViewDisplay mLuxView;
    public OnDeepDarkListener mDarkListener;
    private Context          context;
    private MtSensorManager         sensorManager;

    private float            specifiedDarkStandard = -1f;//指定黑暗标准
    /**
     * Static, so it reflects the latest reading from whichever instance fired most recently.
     */
    public static boolean    isDeepDark            = false;

    /**
     * Leaves sensorManager null, so start does nothing when this constructor is used.
     */
    public LightSensorManager(Context context) {
        this.context = context;
    }

    public LightSensorManager(Context context, float specifiedDarkStandard) {
        this.context = context;
        this.specifiedDarkStandard = specifiedDarkStandard;
        sensorManager = Privacy.createSensorManager(context, "com.meituan.android.edfu:mbar");
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For a light sensor, values[0] carries the illuminance in lux.
        float currentLux = sensorEvent.values[0];

        if (null != mLuxView) {
            mLuxView.onLuxView(currentLux);
        }

        if (null != mDarkListener) {
            if(specifiedDarkStandard < 0) {//默认
                // Readings strictly between 45 and 450, such as 100, change nothing and send no
                // callback, so the state does not flicker.
                if (currentLux <= TOO_DARK_LUX) {
                    isDeepDark = true;
                    mDarkListener.onDeepDark(true);
                } else if (currentLux >= BRIGHT_ENOUGH_LUX) {
                    isDeepDark = false;
                    mDarkListener.onDeepDark(false);
                }
            } else {//指定黑暗标准
                // The comparison is strict: a reading equal to the standard counts as not dark. In
                // this mode every reading triggers a callback.
                if(currentLux < specifiedDarkStandard) {
                    isDeepDark = true;
                    mDarkListener.onDeepDark(true);
                } else {
                    isDeepDark = false;
                    mDarkListener.onDeepDark(false);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public void start() {
        if (null == sensorManager) {
            return;
        }
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null != lightSensor) {
            try {
                // Registration errors are swallowed. lightSensor stays set, so stop still
                // unregisters.
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * 停止监听
     */
    public void stop() {
        // Does nothing unless start found a light sensor.
        if (null != lightSensor) {
            sensorManager.unregisterListener(this);
            lightSensor = null;
        }
    }

    public void setOnLuxViewDisplay(OnLuxViewDisplay callback) {
        this.mLuxView = callback;
    }

    public void setOnDeepDarkListener(OnDeepDarkListener callback) {
        this.mDarkListener = callback;
    }

    /**
     * 利用此接口向用户展示捕获到的照度值
     */
    public interface OnLuxViewDisplay {
        void onLuxView(float lux);
    }

    /**
     * 告知接口使用者当前数据超过了目标阈值
     */
    public interface OnDeepDarkListener {
        void onDeepDark(boolean isDeepDark);
    }

}
