/*
 * Runs the app's init, connects the IM service with a store account and records every connection
 * status it reports, then reports a new push token through the push hook handler. It checks that
 * the statuses after the report end with CONNECTING followed by CONNECTED, and that the service
 * then says it is connected. The local await helper drains the main looper between checks, so
 * callbacks posted to the main thread run while the test waits.
 */
package com.sankuai.saas.biz.push;

import android.app.Application;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.connection.ConnectStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The push bundle's hook handler, as the push channel hands it a new token: the store's IM account,
 * signed in by the IM bundle, signs in again with the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PushTokenLoginTest {

    /**
     * Polls at most 1000 times, sleeping 10 ms each round, so it waits about ten seconds at most;
     * idling the main looper each round runs anything posted to the main thread. The last assert
     * fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void newPushTokenSignsTheIMAccountInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        ShadowLooper.idleMainLooper();
        SaContext.setUuid("device-uuid");
        DaXiangService im = BundlePlatform.getService(DaXiangService.class);
        List<ConnectStatus> statuses = new ArrayList<>();
        im.observeConnection().subscribe((ConnectEvent event) -> statuses.add(event.status));
        im.connect("store-account", "store-token", "1", "Store");
        await(() -> statuses.contains(ConnectStatus.CONNECTED));
        // Clearing drops the first connection's statuses; without it, the CONNECTED already
        // recorded would satisfy the wait below at once.
        statuses.clear();

        // as the push channel reports a new token to the app's hook handler
        Constants.hookHandler.reportPushToken("push-token-1");

        // The wait needs at least two statuses with CONNECTED last, for example [CONNECTING,
        // CONNECTED]; the next line checks that the one before it was CONNECTING, so a fresh
        // connect happened rather than only a repeated CONNECTED.
        await(() -> statuses.size() >= 2 && statuses.get(statuses.size() - 1) == ConnectStatus.CONNECTED);
        assertEquals(ConnectStatus.CONNECTING, statuses.get(statuses.size() - 2));
        assertTrue(im.isConnected());
    }
}
