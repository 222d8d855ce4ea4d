/*
 * Gives privacy-layer callers sensor access by forwarding each MtSensorManager call to the system
 * SensorManager, which is looked up once at construction. Without a manager, lookups return null
 * or an empty list, registrations return false and unregistrations do nothing. A caller therefore
 * only has to check the returned values, never the manager itself.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.meituan.android.privacy.interfaces.MtSensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Default sensor manager: forwards to the system SensorManager; without one, there are no sensors
 * and registrations fail.
 */
public class DefSensorManager extends DefBaseMgr implements MtSensorManager {

    private final SensorManager sensorManager;

    public DefSensorManager(Context context, String name) {
        super(context, name);
        // Null when the base constructor leaves no context, which selects the fallback branch in
        // each method below.
        this.sensorManager = this.context == null ? null
                : (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public Sensor getDefaultSensor(int type) {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type);
    }

    @Override
    public Sensor getDefaultSensor(int type, boolean wakeUp) {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type, wakeUp);
    }

    @Override
    public List<Sensor> getSensorList(int type) {
        // Returns a fresh empty list rather than null, so callers can iterate the result
        // unconditionally.
        return sensorManager == null ? new ArrayList<Sensor>() : sensorManager.getSensorList(type);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        // A null sensor also yields false here, before the platform is called; the same guard
        // repeats in each registerListener overload.
        return sensorManager != null && sensor != null && sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs) {
        return sensorManager != null && sensor != null && sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler) {
        return sensorManager != null && sensor != null && sensorManager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler);
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        return sensorManager != null && sensor != null && sensorManager.registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    @Override
    public void unregisterListener(SensorEventListener listener) {
        // Without a manager, no registration can have succeeded through this object, since every
        // registerListener returned false, so there is nothing to remove.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    @Override
    public void unregisterListener(SensorEventListener listener, Sensor sensor) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener, sensor);
        }
    }
}
