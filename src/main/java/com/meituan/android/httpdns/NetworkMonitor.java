/*
 * Keeps a process-wide list of NetworkStateChangeListener objects and the last connection state
 * seen; onConnectivityChanged classifies the active network and notifies every listener only when
 * that class changes.
 */
package com.meituan.android.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the current connection and tells the listeners when it changes.
 */
class NetworkMonitor {
    /**
     * Copy-on-write, so a listener added during a notification doesn't disturb the loop already
     * running.
     */
    private static final List<NetworkStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts null, so the first broadcast always notifies, since getCurrentNetworkState never
     * returns null.
     */
    private static volatile NetState lastState;

    static NetState getCurrentNetworkState(Context context) {
        // No context, or any exception below, yields OTHER rather than NONE, so HttpNameService
        // still queries in that case.
        if (context == null) {
            return NetState.OTHER;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NetState.NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetState.WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetState.MOBILE;
            }
            return NetState.OTHER;
        } catch (Throwable e) {
            Utils.logError(e);
            return NetState.OTHER;
        }
    }

    static void addListener(NetworkStateChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Called on a connectivity broadcast: listeners hear of it when the state differs from the last.
     */
    static void onConnectivityChanged(Context context) {
        NetState state = getCurrentNetworkState(context);
        if (state == lastState) {
            return;
        }
        lastState = state;
        // Any default proxy host counts as a proxy in use.
        boolean proxy = Proxy.getDefaultHost() != null;
        for (NetworkStateChangeListener listener : listeners) {
            listener.onNetworkStateChanged(state, proxy);
        }
    }
}
