/*
 * A process-wide broadcast receiver for connectivity changes that only logs whether the change
 * left the device with no connection. register is synchronized and sets a flag, so repeated calls
 * register only once.
 */
package com.kwai.video.ksmediaplayerkit.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerKitLogUtil;

/**
 * Watches connectivity changes once per process and logs them.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final NetworkReceiver INSTANCE = new NetworkReceiver();
    private boolean registered;

    public static NetworkReceiver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        // The receiver is registered on the application context, so it is not tied to the caller's
        // activity.
        context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is absent, the log reads false.
        KSMediaPlayerKitLogUtil.ii("NetworkReceiver", "network changed, no connection: "
                + intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }
}
