/*
 * Sends the locating service's connectivity action to the app's own package, one state at a time,
 * and reads the static connected flag of ConnectivityReceiver after each delivery.
 */
package com.sankuai.meituan.location.collector.provider;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The locating service's connection state, broadcast to the app, reaches the collector's receiver
 * through the manifest: CONNECTED sets the flag, IDLE clears it, an unknown state leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    /**
     * No receiver is registered at runtime in this test, so delivery depends on the collector's
     * receiver being declared for this action in the manifest.
     */
    private static final String ACTION = "com.meituan.android.common.locate.provider.ConnectivityReceiver";

    private static void send(Application app, String state) {
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        // A null state sends the intent with no connection_state extra at all, which covers a
        // missing extra.
        if (state != null) {
            intent.putExtra("connection_state", state);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectionStateBroadcastsSetTheFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives any single test, so it is reset to false first.
        ConnectivityReceiver.connected = false;

        send(app, "CONNECTED");
        assertTrue(ConnectivityReceiver.connected);

        send(app, "SUSPENDED");
        send(app, null);
        // Neither SUSPENDED nor a missing state changes the value that CONNECTED set.
        assertTrue(ConnectivityReceiver.connected);

        send(app, "IDLE");
        assertFalse(ConnectivityReceiver.connected);
    }
}
