/*
 * Starts the whole app through InitManager, as the app does, then sends the push status broadcast
 * and reads the status back from the registered PushService. sendStatus targets the app's own
 * package, adds the status extra only when one is given, and idles the main looper so the receiver
 * has run before the caller checks. A broadcast without the extra must leave the service in the
 * disconnected status.
 */
package com.sankuai.saas.foundation.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.push.enumeration.PushStatus;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push bundle as the app starts it: its service is registered, and the push SDK's status
 * broadcasts reach it through the manifest's receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);
        // Idles the main looper so startup work posted during init has run before each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendStatus(Integer status) {
        // setPackage limits delivery to this app's receivers, the one in its manifest among them.
        Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_STATUS").setPackage(app.getPackageName());
        if (status != null) {
            intent.putExtra("status", status);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusBroadcastsSetThePushStatusAndAMissingStatusCountsAsDisconnected() {
        // Looked up after setUp, once init has registered the service.
        PushService pushService = BundlePlatform.getService(PushService.class);

        sendStatus(PushStatus.STATUS_CONNECTED);
        assertEquals(PushStatus.STATUS_CONNECTED, pushService.getStatus());

        sendStatus(null);
        assertEquals(PushStatus.STATUS_DISCONNECTED, pushService.getStatus());
    }
}
