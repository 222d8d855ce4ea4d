/*
 * Registers one receiver for connectivity broadcasts and passes each to NetworkMonitor, which
 * re-reads the state itself, so the intent's contents go unused.
 */
package com.meituan.android.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Hands connectivity broadcasts to {@link NetworkMonitor}; registered once per process.
 */
class NetworkStateReceiver extends BroadcastReceiver {
    private static volatile boolean registered;

    static synchronized void initNetworkStateReceiver(Context context) {
        if (registered) {
            return;
        }
        try {
            // The application context keeps the receiver registered after an activity context goes
            // away.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            app.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Set only after success, so a failed registration is tried again on the next call.
            registered = true;
        } catch (Throwable e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.onConnectivityChanged(context);
    }
}
