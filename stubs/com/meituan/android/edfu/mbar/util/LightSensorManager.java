// Stand-in for the MBar barcode engine's ambient light watcher: reads the light sensor, if the host has one.
package com.meituan.android.edfu.mbar.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports each lux reading, and whether it is below the dark threshold, between start and stop.
 */
public class LightSensorManager implements SensorEventListener {

    /** Whether a light sensor is being read. */
    public static boolean sensorEnabled;

    public interface OnDeepDarkListener {
        void onDeepDark(boolean isDark);
    }

    public interface OnLuxViewDisplay {
        void onLuxView(float lux);
    }

    private final SensorManager sensorManager;
    private final float darkThreshold;
    private OnDeepDarkListener deepDarkListener;
    private OnLuxViewDisplay luxViewDisplay;

    public LightSensorManager(Context context, float darkThreshold) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.darkThreshold = darkThreshold;
    }

    public void setOnDeepDarkListener(OnDeepDarkListener listener) {
        this.deepDarkListener = listener;
    }

    public void setOnLuxViewDisplay(OnLuxViewDisplay display) {
        this.luxViewDisplay = display;
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null) {
            sensorEnabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        sensorEnabled = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length == 0) {
            return;
        }
        float lux = event.values[0];
        OnLuxViewDisplay display = luxViewDisplay;
        if (display != null) {
            display.onLuxView(lux);
        }
        OnDeepDarkListener listener = deepDarkListener;
        if (listener != null) {
            listener.onDeepDark(lux < darkThreshold);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
