/*
 * Runs the app's init, builds a React instance manager from the package list that
 * MRNPackageBuilder returns, and creates a React context to look up native modules and view
 * managers. Modules are checked by their JS names, including those the IM bundle's package hands
 * on. View managers are checked by names read from fresh instances of each manager class, so the
 * test follows whatever name each class returns. Last, the account module is driven through a
 * recording promise: a save of one history account, then a read of them.
 */
package com.sankuai.saas.extension.mrn;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.extension.mrn.bridge.AccountMRNModule;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.mrn.internal.MRNPackageBuilder;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's MRN extension package reaches React Native through the app's package list: its
 * modules answer by their JS names and its views by their component names; the account module
 * keeps the history accounts a page saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class ExMRNReactPackageTest {

    @Test
    public void extensionModulesAndViewsAreHandedToReactNative() {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        // Idling runs the tasks the init posted to the main thread before the React packages are
        // built.
        shadowOf(Looper.getMainLooper()).idle();

        ReactInstanceManager manager = new ReactInstanceManager(app, new MRNPackageBuilder().buildReactPackage(), false);
        ReactContext context = manager.createReactContextInBackground();
        CatalystInstance instance = context.getCatalystInstance();
        for (String name : new String[]{"user", "epassport", "location", "orderextension", "orderpolling", "picker"}) {
            assertNotNull("no module " + name, instance.getNativeModule(name));
        }
        // the IM bundle's package ("saas_im") hands on its module and the retail plug-in's
        assertNotNull(instance.getNativeModule(com.sankuai.saas.store.biz.daxiang.bridge.DaXiangMRNModule.MODULE_NAME));
        assertNotNull(instance.getNativeModule("IMSDKBridge"));
        // The names go into a set whose text is the failure message of each check below, so a
        // missing view shows what was registered.
        Set<String> views = new HashSet<>();
        for (ViewManager viewManager : manager.getViewManagers()) {
            views.add(viewManager.getName());
        }
        assertTrue(views.toString(), views.contains(new com.sankuai.saas.extension.mrn.view.countdown.CountdownViewManager().getName()));
        assertTrue(views.toString(), views.contains(new com.sankuai.saas.extension.mrn.view.countdownview.CountdownProViewManager().getName()));
        assertTrue(views.toString(), views.contains(new com.sankuai.saas.extension.mrn.view.webview.RNKnbWebViewManager().getName()));
        assertTrue(views.toString(), views.contains(new com.sankuai.saas.extension.mrn.view.scannerview.MRNScannerReactManager().getName()));
        assertTrue(views.toString(), views.contains(new com.sankuai.meituan.retail.mrn.plugin.mrn.rnview.SGBMRNTextInputViewManager().getName()));

        AccountMRNModule user = (AccountMRNModule) instance.getNativeModule("user");
        List<Object> results = new ArrayList<>();
        // Records every settlement in call order: resolved values as they are, rejections as a
        // throwable, where a code and message alone become an AssertionError carrying both.
        Promise promise = new Promise() {
            @Override
            public void resolve(Object value) {
                results.add(value);
            }

            @Override
            public void reject(String code, String message) {
                results.add(new AssertionError(code + " " + message));
            }

            @Override
            public void reject(String code, Throwable throwable) {
                results.add(throwable);
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
                results.add(throwable);
            }

            @Override
            public void reject(Throwable throwable) {
                results.add(throwable);
            }
        };
        // The same promise serves both calls, and the size check follows at once with no waiting,
        // so both must settle before they return; the save's value comes first and the read's
        // second.
        user.saveHistoryAccounts("[{\"accountName\":\"store01\",\"password\":\"\",\"rememberPassword\":false,\"updateTime\":5}]", promise);
        user.getHistoryAccounts(promise);
        assertEquals(2, results.size());
        // The read's value is turned into text and must contain the saved account name, showing
        // the saved entry came back.
        assertTrue(String.valueOf(results.get(1)), String.valueOf(results.get(1)).contains("store01"));
    }
}
