// Stand-in for React Native's shake detector (opens the dev menu on a shake); the host has no sensors.
package com.facebook.react.common;

import android.hardware.SensorManager;

public class ShakeDetector {

    /** Told of a shake. */
    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(ShakeListener listener) {
    }

    /** Starts listening to the accelerometer. */
    public void a(SensorManager sensorManager) {
    }

    /** Stops listening. */
    public void a() {
    }
}
