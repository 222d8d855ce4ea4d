package com.dianping.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * On every connectivity change, turns the network info cache off, so the next lookup in
 * {@link NetworkInfoHelper} asks ConnectivityManager again and caches the fresh value.
 */
class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfoHelper.cacheEnabled = false;
        }
    }
}
