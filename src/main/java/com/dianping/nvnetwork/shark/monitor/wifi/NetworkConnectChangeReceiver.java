/*
 * Turns Wi-Fi network-state broadcasts into edge-triggered connect and disconnect callbacks. It
 * remembers the last reported state in connected. It notifies its listener only when a broadcast's
 * NetworkInfo flips that state, so repeated broadcasts with the same state are ignored.
 */
package com.dianping.nvnetwork.shark.monitor.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.dianping.nvnetwork.shark.monitor.log.Logger;

public class NetworkConnectChangeReceiver extends BroadcastReceiver {
    public interface ConnectChangeListener {
        void onConnectChanged(boolean isConnected);
    }

    private ConnectChangeListener listener;

    /**
     * Starts false, so the first broadcast reporting a connected network fires
     * onConnectChanged(true), while a disconnected broadcast before any connection fires nothing.
     */
    private boolean connected = false;

    public NetworkConnectChangeReceiver(ConnectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();

        // Only NETWORK_STATE_CHANGED_ACTION is handled; any other action delivered to this
        // receiver is ignored, as are broadcasts without network info.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                if (networkInfo != null) {
                    // For example, the broadcasts connected, connected, disconnected yield exactly
                    // one true callback followed by one false callback.
                    if (!connected && networkInfo.isConnected()) {
                        connected = true;
                        Logger.log("Wifi is Connected");
                        if (listener != null) {
                            listener.onConnectChanged(true);
                        }

                    } else if (connected && !networkInfo.isConnected()) {
                        connected = false;
                        Logger.log("Wifi is Disconnected");
                        if (listener != null) {
                            listener.onConnectChanged(false);
                        }
                    }
                }
            }
        }
    }

}
