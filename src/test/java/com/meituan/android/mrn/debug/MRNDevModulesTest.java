/*
 * Opens the debug page through MRNDebugPackageTest.openPage in each of two scenarios and calls
 * native modules taken from its bridge instance, gathering every promise outcome in one Answer per
 * scenario. The first scenario switches, reads and reloads developer support of the debug bundle's
 * own instance. The second opens another bundle's page from the debug page and then closes the
 * debug page. Work the modules queue on the main looper runs only when idle() drains it, so checks
 * of switched or reloaded state come after an idle() call.
 */
package com.meituan.android.mrn.debug;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.debug.module.DeveloperSettingsModule;
import com.meituan.android.mrn.debug.module.MRNDevModule;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug page's developer-settings and dev modules (in MRN's debug package) act on the pages
 * that are open: developer support of a bundle's instance, reloading it, opening a page by bundle
 * name in a given container and closing pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNDevModulesTest {

    /**
     * Bundle name of the page opened with biz "mrn" and entry "mrn-debug": "rn_", then the biz,
     * "_", then the entry, the same rule that splits "rn_shop_orders" below.
     */
    private static final String DEBUG_BUNDLE = "rn_mrn_mrn-debug";

    /** One test method: the app's start runs once in a test JVM. */
    @Test
    public void debugPageActsOnOpenPages() {
        AppContextGetter.setAppContext(RuntimeEnvironment.getApplication());
        developerSupportOfABundleIsSwitchedAndReloaded();
        devModuleOpensAPageByBundleNameAndClosesItself();
    }

    /**
     * Runs the tasks queued on the paused main looper that are due now, such as a
     * developer-support switch or a reload.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void developerSupportOfABundleIsSwitchedAndReloaded() {
        CatalystInstance page = MRNDebugPackageTest.openPage("mrn", "mrn-debug");
        DeveloperSettingsModule settings = (DeveloperSettingsModule) page.getNativeModule(DeveloperSettingsModule.MODULE_NAME);
        MRNDebugPackageTest.Answer answer = new MRNDebugPackageTest.Answer();

        settings.isDevSupportEnabled(DEBUG_BUNDLE, answer);
        settings.setDevSupportEnabled(DEBUG_BUNDLE, false, answer); // already off: answered too
        settings.setDevSupportEnabled(DEBUG_BUNDLE, true, answer);
        idle();
        settings.isDevSupportEnabled(DEBUG_BUNDLE, answer);
        ReactContext before = MRNInstanceManager.getInstance().getMRNInstance(DEBUG_BUNDLE)
                .getReactInstanceManager().getCurrentReactContext();
        // The context read just before the reload is compared by identity at the end. The reload
        // completes on the main looper, so the context is read again only after idle().
        settings.reloadJS(DEBUG_BUNDLE, answer);
        idle();
        ReactContext after = MRNInstanceManager.getInstance().getMRNInstance(DEBUG_BUNDLE)
                .getReactInstanceManager().getCurrentReactContext();
        settings.setDevSupportEnabled(DEBUG_BUNDLE, false, answer);
        idle();
        settings.isDevSupportEnabled(DEBUG_BUNDLE, answer);
        // A bundle with no running instance is rejected with NULL_POINTER rather than answered
        // false.
        settings.isDevSupportEnabled("rn_shop_closed", answer);

        // In call order, the first read gives false and the read after the switch-on gives true.
        // Each switch and the reload answer true whether or not the state changes, the read after
        // the switch-off gives false, and the unknown bundle ends the list as a rejection.
        assertEquals(Arrays.<Object>asList(false, true, true, true, true, true, false, "reject NULL_POINTER"), answer.values);
        assertNotSame("the reload rebuilds the instance's React context", before, after);
    }

    private void devModuleOpensAPageByBundleNameAndClosesItself() {
        CatalystInstance page = MRNDebugPackageTest.openPage("mrn", "mrn-debug");
        MRNDevModule dev = (MRNDevModule) page.getNativeModule(MRNDevModule.MODULE_NAME);
        MRNDebugPackageTest.Answer answer = new MRNDebugPackageTest.Answer();
        WritableMap props = Arguments.createMap();
        props.putString("from", "debug");

        // Only this call starts a page. The full name "rn_shop_orders" is split into biz "shop"
        // and entry "orders", and the props map's entry becomes a query parameter of the started
        // link, as the checks below show.
        dev.openMRNPageWithGivenContainer(MRNStandardActivity.class.getName(), "rn_shop_orders", "1.0.0", "main", props, answer);
        // A bare "orders" is no full bundle name and is rejected with IllegalArgumentException.
        dev.openMRNPageWithGivenContainer(MRNStandardActivity.class.getName(), "orders", "1.0.0", "main", null, answer);
        Activity debugPage = currentActivity();
        Intent opened = shadowOf(debugPage).getNextStartedActivity();
        // Answers true and finishes the debug page, which the last check reads through
        // isFinishing().
        dev.closeMyself(answer);

        assertEquals(MRNStandardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("shop", opened.getData().getQueryParameter("mrn_biz"));
        assertEquals("orders", opened.getData().getQueryParameter("mrn_entry"));
        assertEquals("main", opened.getData().getQueryParameter("mrn_component"));
        assertEquals("debug", opened.getData().getQueryParameter("from"));
        assertEquals(true, answer.values.get(0));
        assertTrue(String.valueOf(answer.values.get(1)).startsWith("reject java.lang.IllegalArgumentException"));
        assertEquals(true, answer.values.get(2));
        assertTrue(debugPage.isFinishing());
    }

    /**
     * The debug bundle's instance's current activity is the debug page, which started the intent
     * read above.
     */
    private static Activity currentActivity() {
        return MRNInstanceManager.getInstance().getMRNInstance(DEBUG_BUNDLE)
                .getReactInstanceManager().getCurrentReactContext().getCurrentActivity();
    }
}
