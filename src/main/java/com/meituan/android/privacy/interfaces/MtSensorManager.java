/*
 * Declares SensorManager's lookup and listener methods with the platform's signatures: sensors are
 * found by type, listeners are registered for a sensor, and later unregistered for that one sensor
 * or for all of them.
 */
package com.meituan.android.privacy.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;

import java.util.List;

/**
 * Sensor access through the privacy layer, for the business the manager was created for.
 */
public interface MtSensorManager {

    Sensor getDefaultSensor(int type);

    Sensor getDefaultSensor(int type, boolean wakeUp);

    List<Sensor> getSensorList(int type);

    /**
     * samplingPeriodUs and maxReportLatencyUs are in microseconds, as on SensorManager.
     */
    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler);

    boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler);

    void unregisterListener(SensorEventListener listener);

    void unregisterListener(SensorEventListener listener, Sensor sensor);
}
