/*
 * Registers, once per process, a foreground/background listener on the Application that asks
 * PikeSyncService to resync all clients on return to the foreground. The first foreground event is
 * skipped unless a background event came first.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import android.app.Application;
import android.content.Context;

import com.meituan.android.aurora.ActivitySwitchCallbacks;

class PikeReSyncManager {

    private static Application application;
    private static boolean skipForeground = true;

    public static void registerSwitchCallbacks(Context context) {
        if (application != null) {
            return;
        }

        // When the application context is missing or not an Application, nothing is stored, so a
        // later call can try again.
        if (context.getApplicationContext() == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }

        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {
            @Override
            public void onForeground() {
                // 首次进入前台不触发重新同步
                if (skipForeground) {
                    skipForeground = false;
                    return;
                }
                PikeSyncService.getInstance().syncAllClients();
            }

            @Override
            public void onBackground() {
                skipForeground = false;
            }
        });
    }

}
