/*
 * Builds a React instance from the packages the app hands a page, takes its "im" native module,
 * and calls the module's methods the way a page script would. Each call answers through one shared
 * promise that records values in order, so the test checks the list of answers against the
 * service's own state after login and after logoff.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.debug.MRNDebugPackageTest;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.foundation.mrn.internal.MRNPackageBuilder;
import com.sankuai.saas.store.biz.daxiang.bridge.DaXiangMRNModule;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The IM bundle's MRN module ("im"), called by name from the React packages the app hands a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangMRNModuleTest {

    @Test
    public void aPageSignsInAtTheImServerThroughTheImModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaXiangService service = DaXiangBundleTest.startApp();
        // The module is found by its registered name "im" from the React context's catalyst
        // instance, then cast to the bundle's class.
        DaXiangMRNModule im = (DaXiangMRNModule) new ReactInstanceManager(app, new MRNPackageBuilder().buildReactPackage(), false)
                .createReactContextInBackground().getCatalystInstance().getNativeModule("im");
        MRNDebugPackageTest.Answer promise = new MRNDebugPackageTest.Answer();
        // The same list as promise.values, so every answer the module gives appears here in call
        // order.
        List<Object> results = promise.values;
        WritableMap account = Arguments.createMap();
        account.putString("account", "store-mrn");
        account.putString("token", "store-token");
        account.putString("poiId", "1");
        account.putString("poiName", "Store");
        // The map's keys account, token, poiId and poiName are the module's login fields; the
        // service must connect before the queries below.
        im.login(account, promise);
        await(service::isConnected);
        im.isDXLogin(promise);
        im.getCurrentDXUid(promise);
        im.getUnReadMessageCount(promise);
        await(() -> results.size() == 4);
        // Four answers in order: login's true, isDXLogin true, the current uid, and an unread
        // count of 0.
        assertEquals(Arrays.asList(true, true, service.queryCurrentUid(), 0), results);
        assertTrue(service.queryCurrentUid() > 0);

        // The logoff's own answer is the fifth value; the isDXLogin after it adds the sixth.
        im.logoff(promise);
        await(() -> !service.isConnected());
        im.isDXLogin(promise);
        await(() -> results.size() == 6);
        // After the logoff, the last answer (isDXLogin) must be false.
        assertEquals(false, results.get(results.size() - 1));
    }
}
