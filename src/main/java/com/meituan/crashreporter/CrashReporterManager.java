package com.meituan.crashreporter;

import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dianping.networklog.Logan;
import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends the crash records stored on the device, at start and then every ten minutes. They are
 * handed to Logan, which uploads them with its files, and then removed.
 */
public final class CrashReporterManager {

    private static final String PREFS = "crash_statistics";
    private static final String KEY_PENDING = "pending";
    private static final long PERIOD_MINUTES = 10;

    private static final CrashReporterManager INSTANCE = new CrashReporterManager();

    private ScheduledExecutorService scheduler;

    private CrashReporterManager() {
    }

    public static CrashReporterManager getInstance() {
        return INSTANCE;
    }

    /**
     * The device fingerprint id the crash reporter's config gives.
     */
    public String getDfpId() {
        return Internal.getInstance().getDfpId();
    }

    public synchronized void startReportRegular() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(this::reportPending, 0, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    private void reportPending() {
        Context context = ContextProvider.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pending = sp.getString(KEY_PENDING, null);
        if (pending == null || "[]".equals(pending)) {
            return;
        }
        Logan.w(pending, Logan.CRASH_LOG);
        sp.edit().remove(KEY_PENDING).apply();
    }

    /**
     * The system's record of how the previous process ended, sent to Logan's crash log like the
     * stored crash records.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void reportExitInfo(ApplicationExitInfo exitInfo) {
        Logan.w("exit " + exitInfo.getProcessName() + " reason " + exitInfo.getReason() + " at "
                + exitInfo.getTimestamp() + ": " + exitInfo.getDescription(), Logan.CRASH_LOG);
    }
}
