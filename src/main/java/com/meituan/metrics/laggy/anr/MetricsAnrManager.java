package com.meituan.metrics.laggy.anr;

import android.app.ApplicationExitInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dianping.networklog.Logan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ANR monitor as the exit-info check reaches it: the system's record of an ANR that ended the
 * previous process goes to Logan's crash log.
 */
public final class MetricsAnrManager {

    private static final MetricsAnrManager INSTANCE = new MetricsAnrManager();

    private final List<AnrCallback> anrCallbacks = new CopyOnWriteArrayList<>();

    private MetricsAnrManager() {
    }

    public static MetricsAnrManager getInstance() {
        return INSTANCE;
    }

    public void registerAnrCallback(AnrCallback callback) {
        if (callback != null && !anrCallbacks.contains(callback)) {
            anrCallbacks.add(callback);
        }
    }

    public void unregisterAnrCallback(AnrCallback callback) {
        anrCallbacks.remove(callback);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public void handleExitInfo(ApplicationExitInfo exitInfo) {
        Logan.w("anr pid " + exitInfo.getPid() + " at " + exitInfo.getTimestamp() + ": " + exitInfo.getDescription(), Logan.CRASH_LOG);
    }
}
