/*
 * Starts and stops ResidentService through the application context.
 */
package com.sankuai.saas.foundation.keepalive.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.keepalive.component.ResidentService;

public class ResidentManager {
    private static void startResidentService(Intent intent) {
        Context context = SaContext.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, startForegroundService runs the next time the main looper goes
            // idle, and the service must then call startForeground soon. Returning false removes
            // the idle handler after a single run.
            Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                context.startForegroundService(intent);
                return false;
            });
        } else {
            // Older versions post a plain startService to the main handler.
            MainHandlerSchedulers.post(() -> context.startService(intent));
        }
    }

    public static void startService() {
        Intent intent = new Intent(SaContext.getContext(), ResidentService.class);
        startResidentService(intent);
    }

    public static void stopService() {
        Intent intent = new Intent(SaContext.getContext(), ResidentService.class);
        SaContext.getContext().stopService(intent);
    }
}
