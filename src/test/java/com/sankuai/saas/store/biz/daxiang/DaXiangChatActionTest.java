/*
 * Starts the bundles and routes a chat link whose _storeId (999) is not the signed-in store's,
 * then checks that the route still answers once, with 100, and that no activity is started.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.app.Application;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM bundle's chat link (the action a push notification opens): a link for a store other
 * than the signed-in one opens no chat, and still answers the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangChatActionTest {

    @Test
    public void aChatLinkForAnotherStoreOpensNoChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        ShadowLooper.idleMainLooper();
        // Clears activities started during init, so the null check at the end covers only this
        // route.
        shadowOf(app).clearNextStartedActivities();

        List<Integer> results = new ArrayList<>();
        // An error is recorded as -1, so a failing route shows up as a wrong value instead of an
        // empty list.
        BundlePlatform.routeObservable(app, "shuguopai://chat?_storeId=999&chatId=1&uid=2&appId=4&channel=1001&category=1")
                .subscribe(results::add, e -> results.add(-1));
        // The same polling as DaXiangBundleTest.await: up to 1000 passes of 10 ms, draining the
        // main looper each time.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.size());
        // Exactly one answer, and it must be 100, not -1.
        assertEquals(Integer.valueOf(100), results.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
