/*
 * init stores the application context, and everything else reads through it. getConnectState
 * queries ConnectivityManager afresh on every call, so no cached state can go stale. register and
 * unregister share a key-to-receiver map under the class lock, so each key holds at most one
 * receiver. register calls init itself; a plain getConnectState before any init returns the
 * no-network defaults.
 */
package com.dianping.nvnetwork.shark.monitor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's connection state, read from ConnectivityManager, and connectivity listeners by key.
 * Network types: -1 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 0 another or unknown mobile network.
 */
public class ConnectStateUtil {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;

    public interface ConnectStateListener {
        void onConnectStateChanged(int connectionType, int networkType, boolean isConnectedOrConnecting);
    }

    public static class ConnectState {
        /**
         * -1 means no active network was found; otherwise it holds ConnectivityManager's own TYPE_
         * value.
         */
        public int connectionType = -1;
        public int networkType = NETWORK_NONE;
        public int signalStrength;
        public boolean connected;
    }

    private static Context appContext;

    /**
     * Touched only inside the synchronized register and unregister.
     */
    private static final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    public static void init(Context context) {
        if (context != null) {
            // Falls back to the given context when it has no application context.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static ConnectState getConnectState() {
        ConnectState state = new ConnectState();
        // Before init the defaults hold: connectionType -1, NETWORK_NONE, not connected.
        if (appContext == null) {
            return state;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return state;
        }
        state.connectionType = info.getType();
        state.connected = info.isConnectedOrConnecting();
        // A network that is present but neither connected nor connecting keeps its connectionType
        // yet reports NETWORK_NONE.
        state.networkType = state.connected ? networkType(info) : NETWORK_NONE;
        return state;
    }

    private static int networkType(NetworkInfo info) {
        // Ethernet is reported as NETWORK_WIFI too.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        // Only mobile subtypes reach here. Any subtype not listed below, including a newer one,
        // falls to NETWORK_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    /**
     * Registers the listener for connectivity changes under key; a second register with the same
     * key replaces the first.
     */
    public static synchronized void register(Context context, String key, final ConnectStateListener listener) {
        init(context);
        // Dropping the old receiver first keeps one receiver per key, so the same listener is not
        // notified twice.
        unregister(key);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each broadcast re-reads the state instead of using the intent's extras.
                ConnectState state = getConnectState();
                listener.onConnectStateChanged(state.connectionType, state.networkType, state.connected);
            }
        };
        receivers.put(key, receiver);
        // Uses appContext because init above set it from this context.
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregister(String key) {
        BroadcastReceiver receiver = receivers.remove(key);
        // An unknown key, or one removed before, does nothing.
        if (receiver != null && appContext != null) {
            appContext.unregisterReceiver(receiver);
        }
    }
}
