/*
 * Routes the IM bundle's three debug links and expects each to answer 1. The first must start the
 * IM dev tools activity inside this app's package. On a non-beta build the environment switch must
 * leave no saved environment type.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.app.Application;
import android.content.Intent;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.ui.IMKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM bundle's debug actions, reached by their links as the bundle config routes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangDebugActionsTest {

    /**
     * Both results and errors are collected in a concurrent list, because the route's callback may
     * add while the test thread reads it in await; the caller reads the first entry.
     */
    private static List<Object> route(String uri) throws InterruptedException {
        List<Object> results = new CopyOnWriteArrayList<>();
        BundlePlatform.routeObservable(RuntimeEnvironment.getApplication(), uri).subscribe(results::add, results::add);
        await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void theDebugLinksAnswerAndTheReleaseAppKeepsItsImEnvironment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaXiangBundleTest.startApp();
        // Forgets activities started during startApp, so the next started activity is the one the
        // debug link starts.
        shadowOf(app).clearNextStartedActivities();

        assertEquals(1, route("shuguopai://daxiang/debug/debug_broad").get(0));
        Intent devTools = shadowOf(app).getNextStartedActivity();
        // The dev tools page is started by action, limited to this app's package.
        assertEquals("com.sankuai.xm.devtools.XmDevToolsActivity", devTools.getAction());
        assertEquals(app.getPackageName(), devTools.getPackage());

        // The app is no beta build: the environment switch is refused and nothing is saved.
        assertEquals(1, route("shuguopai://daxiang/debug/switch_env?daxiang_debug_xm_sdk_env=true").get(0));
        // A null environment type means the switch link saved nothing.
        assertNull(IMKit.getEnvType(app, null));

        assertEquals(1, route("shuguopai://daxiang/debug/debug_session").get(0));
    }
}
