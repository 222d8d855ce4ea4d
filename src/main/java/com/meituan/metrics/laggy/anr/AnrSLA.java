package com.meituan.metrics.laggy.anr;

import com.meituan.android.common.metricx.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ANR coverage check of one start: done once the previous process's exit record has been
 * read, whether or not it was an ANR.
 */
public final class AnrSLA {

    private static final AnrSLA INSTANCE = new AnrSLA();

    private final AtomicBoolean exitInfoChecked = new AtomicBoolean(false);

    private AnrSLA() {
    }

    public static AnrSLA getInstance() {
        return INSTANCE;
    }

    public void onExitInfoChecked() {
        if (exitInfoChecked.compareAndSet(false, true)) {
            Logger.getLogger().info("AnrSLA", "exit info checked");
        }
    }
}
