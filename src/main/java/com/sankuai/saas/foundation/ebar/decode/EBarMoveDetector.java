/*
 * Listens to the gyroscope through a privacy-wrapped sensor manager and forwards each event's
 * three axis values to a MoveEventListener. Registration lasts from onResume until onPause, at the
 * normal sensor delay.
 */
package com.sankuai.saas.foundation.ebar.decode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;

public class EBarMoveDetector implements SensorEventListener {

    private MtSensorManager mSensorManager;

    private MoveEventListener mOnStepListener;

    private Context mContext;

    private Sensor mGyoSensor;

    /**
     * If the manager or the gyroscope is unavailable, mGyoSensor stays null and onResume and
     * onPause do nothing.
     */
    public EBarMoveDetector(Context context) {
        this.mContext = context;
        mSensorManager = Privacy.createSensorManager(context, "com.meituan.android.edfu:mbar");
        if (mSensorManager != null) {
            mGyoSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    public void onPause() {
        if (mGyoSensor != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public void onResume() {
        if (mGyoSensor != null) {
            try {
                // Any Throwable from registration is swallowed, leaving the detector silent with
                // no error reported.
                mSensorManager.registerListener(this, mGyoSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Throwable ex) {
                // registration failure is ignored
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gyroscope, gravity and accelerometer events are forwarded the same way, though only the
        // gyroscope is registered here; events are dropped while the listener is null.
        if (Sensor.TYPE_GYROSCOPE == event.sensor.getType()) {
            if (mOnStepListener != null) mOnStepListener.onChangeSensor(event.values[0], event.values[1], event.values[2]);
        }

        if (Sensor.TYPE_GRAVITY == event.sensor.getType()) {
            if (mOnStepListener != null) mOnStepListener.onChangeSensor(event.values[0], event.values[1], event.values[2]);
        }

        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            if (mOnStepListener != null) mOnStepListener.onChangeSensor(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The listener is read on each sensor event, so it can be replaced or set to null at any time.
     */
    public void setListener(MoveEventListener stepCounterListener) {
        this.mOnStepListener = stepCounterListener;
    }
}
