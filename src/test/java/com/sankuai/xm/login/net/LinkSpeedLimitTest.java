/*
 * The test fakes a connected Wi-Fi network through the shadow ConnectivityManager and broadcasts
 * the change. It then initialises the IM client and logs in, polling until the connection is up.
 * Next it sends empty read-receipt packets until one is refused or the loop bound is reached, and
 * expects the refusal to come by the 101st packet. After waiting more than a second, a packet must
 * be accepted again.
 */
package com.sankuai.xm.login.net;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.proto.im.PIMOppositeRead;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM connection's send speed limit: past 100 packets in a second the connection refuses
 * packets, and the next second lets them through again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkSpeedLimitTest {

    @Test
    public void theConnectionRefusesPacketsOverItsSpeedLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Receivers registered for connectivity changes learn of the faked active network through
        // this broadcast.
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        IMClient.getInstance().init(context, (short) 4);
        IMClient.getInstance().loginByPassport("speed", "token");
        // Each pass sleeps 10 ms and drains the main looper so that callbacks posted there run.
        // The 1000 passes bound the wait at roughly ten seconds.
        for (int i = 0; i < 1000 && IMClient.getInstance().getConnectStatus() != ConnectStatus.CONNECTED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);

        // A receipt of no one's messages: the server drops it.
        int sent = 0;
        // sendPacket returning false marks the first refused packet, so sent counts only accepted
        // ones. The bound of 200 ends the loop if no limit is ever hit, and the assert then fails.
        while (sent <= 200 && IMCore.getInstance().sendPacket(new PIMOppositeRead())) {
            sent++;
        }
        assertTrue("sent " + sent, sent <= 100);
        // Waiting 1100 ms places the next packet in a fresh one-second window.
        Thread.sleep(1100);
        assertTrue(IMCore.getInstance().sendPacket(new PIMOppositeRead()));
        IMClient.getInstance().logout();
    }
}
