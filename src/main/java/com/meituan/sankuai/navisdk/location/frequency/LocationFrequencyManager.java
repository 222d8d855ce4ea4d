/*
 * Smooths the navigation location output. onLocationUpdate stores the latest raw fix and its
 * arrival time. On every second frame, the timer asks DiffLocCalculator for a point interpolated
 * toward that fix, writes the result to CommonData, and notifies the navigation listener adapter.
 * Starting, pausing or stopping tracking also clears every stored sample. emitFinalLocation pushes
 * one last point marked as a real fix.
 */
package com.meituan.sankuai.navisdk.location.frequency;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;

public class LocationFrequencyManager {
    @NonNull
    private final CallManager callManager;
    @NonNull
    private final DiffLocCalculator calculator;
    private NaviLocation lastLocation;
    private long lastLocationTime;
    @NonNull
    private final FrequencyTimer timer;

    public LocationFrequencyManager(@NonNull CallManager callManager) {
        this.timer = new FrequencyTimer();
        this.calculator = new DiffLocCalculator();
        this.callManager = callManager;
        this.timer.setCallback(createTimerTask());
    }

    private Runnable createTimerTask() {
        return new Runnable() {
            @Override
            public void run() {
                onTimerTick();
            }
        };
    }

    private void clearState() {
        this.lastLocation = null;
        this.lastLocationTime = 0;
        this.calculator.reset();
    }

    /**
     * Before the first update, the calculator receives null with time 0 and returns null, which
     * dispatchLocation drops. Until a second update arrives, it keeps returning the first fix
     * unchanged.
     */
    private void onTimerTick() {
        dispatchLocation(this.calculator.interpolate(this.lastLocation, this.lastLocationTime));
    }

    private void dispatchLocation(NaviLocation location) {
        if (location != null) {
            CommonData.CommonDataEditor editor = this.callManager.get(CommonData.CommonDataEditor.class);
            if (editor != null) {
                editor.setCurrentLocation(location);
            }
            NavigationListenerImpl adapter = this.callManager.get(NavigationListenerImpl.class);
            if (adapter != null) {
                adapter.onLocationChanged(location);
            }
        }
    }

    public void emitFinalLocation() {
        if (this.lastLocation != null) {
            NaviLocation interpolated = this.calculator.interpolate(this.lastLocation, this.lastLocationTime);
            if (interpolated != null) {
                // The repeated time makes the calculator flag this point as SDK-added; clearing
                // the flag reports it as a real fix.
                interpolated.isSdkAddLocation = false;
                dispatchLocation(interpolated);
            }
        }
    }

    public void stopTracking() {
        this.timer.stop();
        clearState();
    }

    public void onLocationUpdate(NaviLocation location) {
        // The arrival time, not a time inside the fix, is what the calculator compares. Ticks
        // before the next update reuse this time and therefore yield SDK-added points.
        this.lastLocation = new NaviLocation(location);
        this.lastLocationTime = System.currentTimeMillis();
    }

    /**
     * Starting also discards earlier samples, so interpolation begins fresh from the next update.
     */
    public void startTracking() {
        this.timer.start();
        clearState();
    }

    /**
     * Does the same as stopTracking: the timer stops and all samples are cleared.
     */
    public void pauseTracking() {
        this.timer.stop();
        clearState();
    }

    public void resetState() {
        clearState();
    }
}
