/*
 * Shake detector built with a null listener whose overridden a(SensorManager) and a() do nothing;
 * the dev support manager installs it in place of the default detector.
 */
package com.facebook.react.devsupport;

import android.hardware.SensorManager;

import com.facebook.react.common.ShakeDetector;

public class MuteShakeDetector extends ShakeDetector {

    public MuteShakeDetector() {
        super(null);
    }

    @Override
    public void a(SensorManager sensorManager) {
    }

    @Override
    public void a() {

    }
}
