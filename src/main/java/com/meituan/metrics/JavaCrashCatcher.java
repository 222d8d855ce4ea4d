/*
 * Default uncaught-exception handler that records a crash into the stage preferences and then
 * passes the exception to whichever handler was installed before it.
 */
package com.meituan.metrics;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

public class JavaCrashCatcher implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler = null;

    public void install() {
        // The prior handler is kept so that crashes still reach it after this one writes its
        // record.
        Thread.UncaughtExceptionHandler currentExp = Thread.getDefaultUncaughtExceptionHandler();
        if (previousHandler == null) {
            previousHandler = currentExp;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        try {
            SharedPreferences sp = LaunchDefender.getInstance().getEnv().stageInstance().getPreferences();
            int stat = sp.getInt(Constant.LAUNCH_STAT_KEY, Constant.STATE_NONE);
            if (stat != Constant.STATE_RECOVERED) {
                // commit writes synchronously, so the record is on disk before the process dies;
                // apply writes in the background and could be lost.
                sp.edit().putInt(Constant.EXCEPTION_OCCUR_KEY, 1).putString(Constant.EXCEPTION_STR_KEY, Log.getStackTraceString(e)).putString(Constant.REASON_KEY, "crash").commit();
                System.out.println("LD Crash:\t\t" + e.getMessage());
            }
        } catch (Throwable ignored) {}

        //让系统本身的异常处理器也执行
        if (previousHandler != null) {
            // Reached even if recording threw, since every Throwable above is swallowed.
            previousHandler.uncaughtException(t, e);
        }
    }
}
