/*
 * Writes a standard-container config that turns the feature on, lists the page link, and lists two
 * pages as bundle#component. It then installs one bundle flagged standard and one that is not.
 * execStartActivity is called with an intent for the flagged bundle's page, and the started intent
 * is read back from the shadow application. rewriteUri is then called directly for the two other
 * intents; each must return false and keep its link.
 */
package com.meituan.android.mrn.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.config.horn.MRNStandardContainerHornConfig;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * With the standard container switched on for a page link, the router's instrumentation sends a
 * start of that link from a standard bundle's page to the standard container, query kept; a page of
 * a bundle that is not standard, or an intent that opts out, goes where it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNRouterInstrumentationTest {

    private static final String LINK = "imeituan://www.meituan.com/mrn";

    @Test
    public void linkFromStandardBundleGoesToStandardContainer() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextGetter.setAppContext(app);
        // Both pages are listed, so the bundle's standard flag, not the page list, is what tells
        // them apart.
        HornConfigs.put(MRNFeatureConfigManager.getFullKey(MRNStandardContainerHornConfig.HORN_CONFIG_NAME, null),
                "{\"enableStandardContainer\":true,\"standardContainerUriList\":[\"" + LINK + "\"],"
                        + "\"standardContainerPageList\":[\"rn_shop_orders#list\",\"rn_shop_bills#list\"]}");
        MRNBundle standard = new MRNBundle("rn_shop_orders", "1.0.0");
        standard.isStandard = true;
        MRNBundleManager.sharedInstance().installBundle(standard);
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_bills", "1.0.0"));
        MRNRouterInstrumentation instrumentation = new MRNRouterInstrumentation(app);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?mrn_biz=shop&mrn_entry=orders&mrn_component=list&id=42"));
        // Caller, token and target are null and the request code is -1; the shadow application
        // records the start.
        instrumentation.execStartActivity(app, null, null, (Activity) null, intent, -1, null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        // Only the path changes, from mrn to standardmrn. The whole query, including the extra
        // id=42, is carried over.
        assertEquals("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list&id=42",
                started.getDataString());

        Intent notStandard = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?mrn_biz=shop&mrn_entry=bills&mrn_component=list"));
        // rewriteUri edits the intent in place and reports whether it did. Here it returns false
        // and the data string is unchanged.
        assertFalse(instrumentation.rewriteUri(app, notStandard));
        assertEquals(LINK + "?mrn_biz=shop&mrn_entry=bills&mrn_component=list", notStandard.getDataString());

        Intent optedOut = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?mrn_biz=shop&mrn_entry=orders&mrn_component=list"))
                .putExtra("route_standard_container", false);
        // The route_standard_container extra set to false wins over both the standard bundle and
        // the listed page.
        assertFalse(instrumentation.rewriteUri(app, optedOut));
        // Only the prefix is checked, so the order of the query parameters is not asserted.
        assertTrue(optedOut.getDataString().startsWith(LINK + "?"));
    }
}
