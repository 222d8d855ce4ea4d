/*
 * Drives NVReachability's Wi-Fi monitor through Robolectric shadows. The test registers a listener
 * that records each call as text, so one string shows both the order and the content of the calls.
 * It fakes the system's Wi-Fi state and active network, sends two network-state broadcasts
 * (connected, then disconnected), and runs the main looper forward after each broadcast so that
 * the delayed notification fires before the next step.
 */
package com.dianping.nvnetwork.shark.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dianping.nvnetwork.shark.monitor.wifi.WifiConnectResult;
import com.dianping.nvnetwork.shark.monitor.wifi.WifiConnectStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi monitor: startWifiMonitor registers NetworkConnectChangeReceiver, whose Wi-Fi state
 * broadcasts lead, 200 ms later, to the listener being told of the connection (checked against
 * the system's Wi-Fi state) and of its loss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NVReachabilityTest {

    @Test
    public void wifiBroadcastsReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Calls are kept in order, so toString gives the full sequence for a single assertion.
        List<String> told = new ArrayList<>();
        WifiConnectStatusListener listener = new WifiConnectStatusListener() {
            @Override
            public void onWifiConnected(WifiConnectResult result) {
                told.add("connected " + result.isConnected());
            }

            @Override
            public void onWifiUnavailable(WifiConnectResult result) {
                told.add("unavailable " + result.isConnected());
            }
        };
        // This must come before the broadcasts, which only reach a registered receiver.
        NVReachability.startWifiMonitor(app, listener);
        try {
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // The connectivity manager must also report this Wi-Fi network as active, or the
            // connected check would not pass.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            broadcast(app, wifi);
            NetworkInfo gone = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            broadcast(app, gone);
            // the loss carries the last connected result
            assertEquals("[connected true, unavailable true]", told.toString());
        } finally {
            // Done in finally so the listener does not stay registered with NVReachability if an
            // assertion fails.
            NVReachability.stopWifiMonitor(listener);
        }
    }

    private static void broadcast(Application app, NetworkInfo info) {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Moves the main looper's clock on by 200 ms, so the delayed listener call runs before
        // broadcast returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
