/*
 * Forwards user-action recording and retrieval to the shared UserActionsProvider, keeping a lazily
 * created singleton that has no state of its own.
 */
package com.meituan.crashreporter.lifecycle;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;

/**
 * 请使用用户行为服务
 *
 * @see UserActionsProvider
 */
@Deprecated
public class CrashActivityLifecycleManager {

    private static CrashActivityLifecycleManager instance;

    public static CrashActivityLifecycleManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (CrashActivityLifecycleManager.class) {
                if (instance == null) {
                    instance = new CrashActivityLifecycleManager();
                }
            }
        }
        return instance;
    }

    private CrashActivityLifecycleManager() {

    }

    @Deprecated
    public static String getUserActions() {
        return UserActionsProvider.getInstance().getUserActions(false);
    }

    @Deprecated
    public static void addUserAction(String page) {
        UserActionsProvider.getInstance().addUserAction(page);
    }
}
