package com.meituan.metrics.laggy.anr;

import android.app.ApplicationExitInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dianping.networklog.Logan;

/**
 * The ANR monitor as the exit-info check reaches it: the system's record of an ANR that ended the
 * previous process goes to Logan's crash log.
 */
public final class MetricsAnrManager {

    private static final MetricsAnrManager INSTANCE = new MetricsAnrManager();

    private MetricsAnrManager() {
    }

    public static MetricsAnrManager getInstance() {
        return INSTANCE;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public void handleExitInfo(ApplicationExitInfo exitInfo) {
        Logan.w("anr pid " + exitInfo.getPid() + " at " + exitInfo.getTimestamp() + ": " + exitInfo.getDescription(), Logan.CRASH_LOG);
    }
}
