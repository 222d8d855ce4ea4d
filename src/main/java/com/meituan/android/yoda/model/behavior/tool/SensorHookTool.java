/*
 * Wraps one accelerometer subscription for ActivityLifecycleHookTool. register obtains a sensor
 * manager through the Privacy wrapper for the host activity and looks up the default
 * accelerometer. It then attaches a listener that forwards each valid reading's three axis values
 * to DataKeeper. unregister detaches the listener and drops the manager.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

/**
 * {@link ActivityLifecycleHookTool}辅助类<br/>
 * hook accelerometer
 */
class SensorHookTool {

    /**
     * Identifier passed to Privacy.createSensorManager when the manager is created.
     */
    private static final String SENSOR_BIZ_ID = "jcyf-7f184de1913fbddc";

    /**
     * Compared by ActivityLifecycleHookTool with an activity's class name to decide whether an
     * installed hook can be kept.
     */
    String activityName;

    private MtSensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events lacking a sensor, not from the accelerometer, or carrying fewer than three
            // values are dropped before values[0] to values[2] are read.
            if (event == null || event.sensor == null || event.sensor.getType() !=
                    Sensor.TYPE_ACCELEROMETER || event.values == null || event.values.length < 3)
                return;

            DataKeeper.getInstance().recordAccelerator(
                    event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    void register(Activity host) {
        sensorManager = Privacy.createSensorManager(host, SENSOR_BIZ_ID);
        // Without a manager or an accelerometer, register returns without listening, and
        // unregister later has nothing to detach.
        if (sensorManager == null) return;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return;
        // Readings arrive at the SENSOR_DELAY_NORMAL rate.
        sensorManager.registerListener(listener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    void unregister() {
        if (sensorManager != null) {
            if (sensor != null) sensorManager.unregisterListener(listener, sensor);
            // Nulling the manager makes repeated unregister calls do nothing.
            sensorManager = null;
        }
    }

}
