/*
 * Static entry point that hands out corrected time once init has run, and System.currentTimeMillis
 * before then. init installs an SntpTimeClient, synchronously outside the main process and on a
 * new thread inside it. setListener must be called before init, because the listener is attached
 * only when setClientType creates a client.
 */
package com.meituan.banma.matrix.wifi.time;

import android.content.Context;

import com.meituan.banma.base.common.utils.ProcessUtil;

public class AppClock {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_SNTP = 1;
    private static AbstractSyncTimeClient client = null;
    private static ITimeSyncListener listener;
    private static boolean initialized = false;

    public AppClock() {
    }

    public static AbstractSyncTimeClient setClientType(int type) {
        // Any type but -1, TYPE_LOCAL included, yields an SntpTimeClient, and the new client
        // shares the static offset state of the old one.
        if (type != -1) {
            client = new SntpTimeClient();
        } else {
            client = null;
        }

        if (client != null && listener != null) {
            client.setListener(listener);
        }
        return client;
    }

    public static long getCurrentTimeMillis() {
        if (initialized && client != null) {
            // May launch a sync, but the SNTP request runs in the background, so this call still
            // returns the offset held before it.
            if (client.shouldSync()) {
                client.startSync();
            }
            return client.getOffsetTime();
        } else {
            return System.currentTimeMillis();
        }
    }

    private static void initialize() {
        initialized = true;
        setClientType(TYPE_SNTP);
    }

    public static void init(Context context) {
        if (!ProcessUtil.isMainProcess(context)) {
            initialize();
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    AppClock.initializeClock();
                }
            })).start();
        }

    }

    public static void notifyTimeChanged() {
        if (initialized) {
            if (client != null) {
                client.onTimeChanged();
            }
        }
    }

    public static void reloadTimeOffset() {
        if (initialized) {
            if (client != null) {
                client.reloadOffset();
            }
        }

    }

    /*package*/  static void initializeClock() {
        initialize();
    }

    public static void setListener(ITimeSyncListener l) {
        listener = l;
    }
}
