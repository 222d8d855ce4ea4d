// Stand-in for the map foundation's sensor center: it hands out the device's sensors and registers their
// listeners with the system's SensorManager for an app key.
package com.sankuai.meituan.mapfoundation.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorCenter {
    private final SensorManager sensorManager;

    public SensorCenter(Context context, String appKey) {
        sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** The default sensor of this type, or null. */
    public Sensor a(int type) {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type);
    }

    /** Registers the listener for the sensor at this sampling period (microseconds). */
    public boolean d(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        return sensorManager != null && sensor != null && sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }

    /** Unregisters the listener from all its sensors. */
    public void h(SensorEventListener listener) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
