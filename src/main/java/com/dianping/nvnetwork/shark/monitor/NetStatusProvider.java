/*
 * Process-wide singleton that exposes network quality to callers. The assessed status and its time
 * are pushed in through updateStatus and fanned out to registered listeners. The metric getters
 * instead read the latest OutputNetStatusData from the TNNetMonitor singleton on each call. When
 * no NVLinker context exists or no status has been computed yet, they return an empty map or 0.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.content.Context;

import androidx.annotation.NonNull;

import dianping.com.nvlinker.NVLinker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetStatusProvider {

    /**
     * Double-checked locking; volatile makes a fully built instance visible to threads that skip
     * the lock.
     */
    private static volatile NetStatusProvider INSTANCE;

    /**
     * Starts as GOOD and stays so until TNNetMonitor reports its first change of assessment.
     */
    private volatile NetMonitorStatus status = NetMonitorStatus.GOOD;

    /**
     * Wall-clock millis of the last updateStatus call; 0 before any.
     */
    private volatile long             lastStatusTime;

    /**
     * Copy-on-write, so the loop in updateStatus iterates a snapshot and listeners may add or
     * remove themselves during a callback; adding the same listener twice keeps one entry.
     */
    private final Set<OnNetStatusListener> listeners = new CopyOnWriteArraySet<>();

    private NetStatusProvider() {
    }

    public static NetStatusProvider getInstance() {
        if (INSTANCE == null) {
            synchronized (NetStatusProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetStatusProvider();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Returns the extras map object held by the current status itself; otherwise a new empty map.
     */
    public Map<String, Object> getStatusData() {
        if (NVLinker.getContext() != null) {
            // TNNetMonitor.getInstance constructs the monitor on first use, so this getter can
            // trigger its setup.
            OutputNetStatusData data = TNNetMonitor.getInstance(NVLinker.getContext()).getCurrentStatus();
            if (data != null) {
                return data.getExtras();
            }
        }
        return new HashMap<>();
    }

    public double getShortLinkLatency() {
        if (NVLinker.getContext() != null) {
            OutputNetStatusData data = TNNetMonitor.getInstance(NVLinker.getContext()).getCurrentStatus();
            if (data != null) {
                return data.getShortLinkLatency();
            }
        }
        return 0;
    }

    public double getDownlinkKbps() {
        if (NVLinker.getContext() != null) {
            OutputNetStatusData data = TNNetMonitor.getInstance(NVLinker.getContext()).getCurrentStatus();
            if (data != null) {
                return data.getDownlinkKbps();
            }
        }
        return 0;
    }

    public double getShortLinkResponse() {
        if (NVLinker.getContext() != null) {
            OutputNetStatusData data = TNNetMonitor.getInstance(NVLinker.getContext()).getCurrentStatus();
            if (data != null) {
                return data.getShortLinkResponse();
            }
        }
        return 0;
    }

    public double getUplinkKbps() {
        if (NVLinker.getContext() != null) {
            OutputNetStatusData data = TNNetMonitor.getInstance(NVLinker.getContext()).getCurrentStatus();
            if (data != null) {
                return data.getUplinkKbps();
            }
        }
        return 0;
    }

    /**
     * Called by TNNetMonitor only when its assessment changes. Both fields are written before
     * listeners run, so a listener calling getStatus or getStatusTime sees the new values.
     * Callbacks run on the caller's thread.
     */
    void updateStatus(@NonNull NetMonitorStatus status) {
        this.status = status;
        this.lastStatusTime = System.currentTimeMillis();
        for (OnNetStatusListener listener : listeners) {
            if (listener != null) {
                listener.onNetStatusChanged(status);
            }
        }
    }

    public NetMonitorStatus getStatus() {
        return status;
    }

    public long getStatusTime() {
        return lastStatusTime;
    }

    public void addListener(@NonNull OnNetStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull OnNetStatusListener listener) {
        listeners.remove(listener);
    }
}
