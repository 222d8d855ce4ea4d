/*
 * Holds the process-wide static state of the storage library: the application context, the
 * runtime, the reporting hooks, the debug and monitor flags, and the current user. init runs once,
 * using a double-checked lock on the class, and calls applyEnvironment before CIPUtil and MMKV are
 * initialized. The report methods do nothing while their hook is unset, and the indicator and
 * error reports also need monitorEnabled. setCurrentUser tells CIPStorageCenterManager about a
 * change before it swaps the stored user.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class CIPStorageContext {
    /**
     * These fields are volatile because init and the report methods read them without holding any
     * lock.
     */
    static volatile Context appContext;

    static volatile ICIPRuntime runtime;
    static volatile ICIPIndicator indicator;
    static volatile ICIPErrorReporter errorReporter;
    static volatile ICIPBabel babel;
    static volatile boolean initialized;
    public static boolean debugMode;

    static boolean enabledByDefault = true;

    private static boolean monitorEnabled;

    private static String currentUser;
    private static final Object lock = new Object();

    /**
     * The unlocked check skips locking once initialized, and the check inside the lock catches a
     * thread that finished first. A Throwable leaves initialized false, so a later call tries
     * again.
     */
    static void init(Context context, CIPSEnvironment environment) {
        if (initialized) {
            return;
        }
        // Without any context there is nothing to initialize with.
        if (context == null && appContext == null) {
            throw new CIPRuntimeException((short) 1);
        }
        synchronized (CIPStorageContext.class) {
            if (initialized) {
                return;
            }
            try {
                // An appContext that is already set is kept. When it is null, the check above
                // ensures context is non-null here.
                if (appContext == null) {
                    final Context context2 = context.getApplicationContext();
                    appContext = context2 != null ? context2 : context;
                }
                // force=true makes a null environment produce a default-built CIPSEnvironment, so
                // runtime is set before storage is used.
                applyEnvironment(environment, true);
                CIPUtil.init(appContext);
                initialized = MMKV.initialize();
            } catch (Throwable e) {
                initialized = false;
            }

        }
    }

    static void reportEvent(final String eventName, final long value, final Map<String, Object> tags) {
        if (babel != null) {
            babel.reportEvent(eventName, value, tags);
        }
    }

    static void reportIndicator(final String destination, final String source, final String info, final long value) {
        if (monitorEnabled && indicator != null) {
            indicator.report(destination, source, info, value);
        }
    }

    /**
     * For "data/store/file" the source reported is "store". A path without "/" reports nothing,
     * and a null or empty path is passed through unchanged.
     */
    static void reportIndicatorForPath(final String tag, final String path, final String info,
                                       final long value) {
        if (TextUtils.isEmpty(path)) {
            reportIndicator(tag, path, info, value);
        } else {
            final String[] parts = path.split("/");
            if (parts.length >= 2) {
                reportIndicator(tag, parts[parts.length - 2], info, value);
            }
        }
    }

    static void reportErrorMessage(final String errorMessage) {
        if (monitorEnabled && errorReporter != null) {
            errorReporter.reportError(errorMessage);
        }
    }


    static void reportException(final String message, final Throwable throwable) {
        if (babel != null) {
            babel.reportError(message, throwable);
        }
    }

    /**
     * A null environment with force=false does nothing. Otherwise the hooks are replaced, possibly
     * with nulls, but runtime is set only once, falling back to DefaultCIPRuntime.
     */
    static void applyEnvironment(final CIPSEnvironment environment, final boolean force) {
        final CIPSEnvironment newEnv = environment == null ? (force ? new CIPSEnvironment.Builder().build() :
                null) : environment;
        if (newEnv == null) {
            return;
        }
        synchronized (CIPStorageContext.class) {
            debugMode = newEnv.enabled;
            indicator = newEnv.indicator;
            errorReporter = newEnv.errorReporter;
            babel = newEnv.babel;
            if (runtime == null) {
                final ICIPRuntime local = newEnv.runtime;
                runtime = (local == null) ? new DefaultCIPRuntime() : local;
            }
        }
    }

    static void setMonitorEnabled(final boolean monitorEnabled) {
        CIPStorageContext.monitorEnabled = monitorEnabled;
    }


    /**
     * @param userId 用户 ID
     */
    static void setCurrentUser(final String userId) {
        // An equal id, including null against null, returns without notifying. The callback runs
        // under the reentrant lock before the assignment, so getCurrentUser on this thread still
        // returns the previous user.
        synchronized (lock) {
            if (TextUtils.equals(userId, currentUser)) {
                return;
            }
            CIPStorageCenterManager.onUserChanged();
            currentUser = userId;
        }
    }

    static String getCurrentUser() {
        synchronized (lock) {
            // A null or empty user becomes "user".
            return TextUtils.isEmpty(currentUser) ? "user" : currentUser;
        }
    }
}
