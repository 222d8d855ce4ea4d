/*
 * Applies process-wide workarounds at startup. fixSystemBug runs two reflection changes to the
 * runtime's finalizer watchdog: first it raises the finalize time limit, then it stops the
 * watchdog instance. Each step catches and logs its own exception, so a failure in the first does
 * not skip the second and never reaches the caller. fixHwTooManyBroadcastReceiver hands the
 * application to an external verifier hook. The class holds no state.
 */
package com.sankuai.saas.foundation.boot.compat;

import android.app.Application;

import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.sankuai.saas.common.util.log.SaLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Fix {

    /**
     * Throwing here means even a reflective construction yields no instance; every member is
     * static.
     */
    private Fix() {
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * 通过反射将 Daemons.MAX_FINALIZE_NANOS 设为 Long.MAX_VALUE，
     * 避免 FinalizerWatchdogDaemon 因 finalize 超时抛出 TimeoutException
     */
    private static void fixFinalizeTimeoutException() {
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons");
            Field field = clazz.getDeclaredField("MAX_FINALIZE_NANOS");
            field.setAccessible(true);
            // Passing null as the target is how reflection writes a static field; Long.MAX_VALUE
            // makes the limit effectively unreachable.
            field.set(null, Long.MAX_VALUE);
        } catch (Exception e) {
            SaLogger.errorWithThrowable("Fix", "fixFinalizeTimeoutException exception", e);
        }
    }

    /**
     * 原理：通过反射调用 FinalizerWatchdogDaemon 的 stop 方法，停止超时的报告和处理
     */
    private static void fixFinalizeTimeoutExceptionNew() {
        try {
            Class<?> finalizerWatchdogDaemonCls = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // getDeclaredMethod only finds methods declared on that exact class, so stop is looked
            // up on the superclass; a miss throws and lands in the catch below.
            Method method = finalizerWatchdogDaemonCls.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);
            Field field = finalizerWatchdogDaemonCls.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            // INSTANCE is read as a static field, hence null, and the object it holds is the
            // receiver for stop.
            method.invoke(field.get(null));
        } catch (Exception e) {
            SaLogger.errorWithThrowable("Fix", "fixFinalizeTimeoutExceptionNew exception", e);
        }
    }

    public static void fixSystemBug() {
        // Raising the limit runs first and stopping second; both always run because each helper
        // swallows its own exception.
        fixFinalizeTimeoutException();
        fixFinalizeTimeoutExceptionNew();
    }

    public static void fixHwTooManyBroadcastReceiver(Application application) {
        LoadedApkHuaWei.hookHuaWeiVerifier(application);
    }

}
