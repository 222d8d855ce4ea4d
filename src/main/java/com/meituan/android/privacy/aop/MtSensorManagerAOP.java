/*
 * Routes SensorManager lookups and listener registration to a shared MtSensorManager, built
 * through Privacy with the hook tag once PrivacyProxy has a context. Each hook first asks
 * getInstance. If that is null, the hook returns a neutral result: null for single sensors, a new
 * empty list for sensor lists, false for registration, and nothing for unregistration. The
 * registration overloads pass the sampling period, batch latency and handler unchanged to the
 * matching registerListener overload.
 */
package com.meituan.android.privacy.aop;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.List;

public class MtSensorManagerAOP {

    private static final String hookTag = "privacy-hook";
    /**
     * Read without a lock on the fast path in getInstance, hence volatile.
     */
    private static volatile MtSensorManager instance;

    /**
     * Same lazy pattern as the other hooks. While PrivacyProxy.getContext() is null nothing is cached and
     * null is returned, so each caller below must handle a missing manager.
     */
    public static MtSensorManager getInstance() {
        if (instance == null) {
            // Locks on MtSensorManager.class rather than on this class, unlike the sibling hooks,
            // so this monitor is shared with any other code that locks that class object.
            synchronized (MtSensorManager.class) {
                if (instance == null) {
                    if (PrivacyProxy.getContext() == null) {
                        return null;
                    }
                    instance = Privacy.createSensorManager(PrivacyProxy.getContext(), hookTag);
                }
            }
        }
        return instance;
    }

    public static Sensor getDefaultSensor2(SensorManager origClz, int type) {
        return getInstance() == null ? null : getInstance().getDefaultSensor(type);
    }

    public static Sensor getDefaultWakeUpSensor(SensorManager origClz, int type, boolean state) {
        // The boolean selects the wake-up or non-wake-up variant of the default sensor for the
        // given type.
        return getInstance() == null ? null : getInstance().getDefaultSensor(type, state);
    }

    public static List<Sensor> getSensorList2(SensorManager origClz, int type) {
        // A fresh ArrayList is returned on each fallback call, so a caller can add to it without
        // touching shared state.
        return getInstance() == null ? new ArrayList<>() : getInstance().getSensorList(type);
    }

    public static boolean registerSensorListener(SensorManager origClz, SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        // The short-circuit runs registerListener only when a manager exists, so nothing is
        // registered before the context is set.
        return getInstance() != null && getInstance().registerListener(listener, sensor, samplingPeriodUs);
    }

    public static boolean registerSensorListenerWithBatch(SensorManager origClz,
            SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs) {
        // Before a context is set this reports failure, and the listener is not registered by this
        // call.
        if (getInstance() == null) {
            return false;
        }
        return getInstance().registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    public static boolean registerSensorListenerWithBatchHandler(SensorManager origClz,
            SensorEventListener listener, Sensor sensor, int samplingPeriodUs, int maxReportLatencyUs, Handler handler) {
        if (getInstance() == null) {
            return false;
        }
        return getInstance().registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler);
    }

    public static boolean registerSensorListenerWithHandler(SensorManager origClz,
            SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        if (getInstance() == null) {
            return false;
        }
        return getInstance().registerListener(listener, sensor, samplingPeriodUs, handler);
    }

    public static void unregisterSensorListener(SensorManager origClz, SensorEventListener listener) {
        // A registration through these hooks needs a manager, and the manager is kept once built,
        // so a null here means no listener was registered through them.
        if (getInstance() == null) {
            return;
        }
        getInstance().unregisterListener(listener);
    }

    public static void unregisterSensorListenerFor(SensorManager origClz, SensorEventListener listener, Sensor sensor) {
        if (getInstance() == null) {
            return;
        }
        getInstance().unregisterListener(listener, sensor);
    }
}
