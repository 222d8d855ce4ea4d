package com.meituan.metrics.common;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.metrics.laggy.anr.MetricsAnrManager;
import com.meituan.snare.Snare;

/**
 * Runs the background-exception monitor once the reporter has started it: the state store
 * (StateManager) with its periodic update, and the state change monitor, which checks at once how
 * the previous process ended and then hears this process's foreground and background switches,
 * activities, crashes and ANRs. Each crash or ANR is stored with its time and type at once, before
 * the process may end.
 */
public final class BgExceptionManager {

    private static final BgExceptionManager INSTANCE = new BgExceptionManager();

    private boolean started;

    private BgExceptionManager() {
    }

    public static BgExceptionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        StateManager.getInstance().init();
        StateChangeMonitor monitor = StateChangeMonitor.getInstance();
        monitor.setExceptionCallback(new StateChangeMonitor.ExceptionCallback() {
            @Override
            public void onException(long time, StateChangeMonitor.ExceptionEnum exceptionType) {
                StateManager.getInstance().getEditor()
                        .put(StateKey.EXCEPTION_TIME, time)
                        .put(StateKey.EXP_TYPE, exceptionType.name())
                        .saveNow();
            }
        });
        monitor.onAppInit();
        AppBus.getInstance().registerForegroundListener(monitor, false);
        AppBus.getInstance().registerBackgroundListener(monitor, false);
        AppBus.getInstance().registerActivityLifecycleCallbacks(monitor);
        Snare.getInstance().registerCrashCallback(monitor);
        MetricsAnrManager.getInstance().registerAnrCallback(monitor);
        StateManager.getInstance().startPeriodicUpdate();
    }
}
