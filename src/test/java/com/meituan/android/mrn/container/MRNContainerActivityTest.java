/*
 * Checks that app links resolve through the package manager to each container activity, and that
 * each container, once built from that intent, holds the engine instance for the bundle the link's
 * query names, or shows its error view when that bundle is absent. One test runs the four
 * scenarios in a fixed order on one Robolectric application. Bundles installed in the shared
 * bundle manager by earlier steps therefore stay installed for later ones. resolve turns a link
 * into an explicit intent, and each step builds the activity from that intent and runs it through
 * setup.
 */
package com.meituan.android.mrn.container;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.debug.MRNDevLoadActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.saas.foundation.mrn.ui.MRNActivity;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The MRN container screens, opened by their links: each finds the page's bundle, loads it through
 * the engine and mounts the component into React Native's root view; without the bundle the error
 * view names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNContainerActivityTest {

    /**
     * Resolves the link the way the system would for an implicit view intent limited to this app's
     * package, and fails with the link in the message when no activity matches. It then pins the
     * resolved class so the returned intent is explicit, which makes each step's class check a
     * test of the manifest's intent filters.
     */
    private static Intent resolve(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + link, info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    /**
     * The scenarios share process state, notably the singleton bundle manager, so they run as
     * ordered calls inside one test method.
     */
    @Test
    public void containerScreensOpenByTheirLinks() {
        standardLinkLoadsTheBundleIntoTheRootView();
        outLinkWithoutBundleShowsErrorAndKeepsItsTrace();
        devLoadLinkWithoutPageOpensTheDebugLoadPage();
        appMRNLinkLoadsTheBundleOnTheSameContainer();
    }

    private void standardLinkLoadsTheBundleIntoTheRootView() {
        // The bundle must be installed before the activity is built; its name is rn_ plus mrn_biz
        // plus _ plus mrn_entry, so biz shop and entry orders give rn_shop_orders.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_orders", "1.0.0"));
        Intent intent = resolve("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list");
        assertEquals(MRNStandardActivity.class.getName(), intent.getComponent().getClassName());

        // setup drives create, start and resume, so by the time get returns the container has
        // already looked up and loaded the bundle.
        MRNStandardActivity activity = (MRNStandardActivity) Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();

        assertNotNull(activity.getMRNInstance());
        assertEquals("rn_shop_orders", activity.getMRNInstance().bundle.name);
        // The root view's JS module comes from mrn_component (list), not from the entry.
        assertEquals("list", activity.getMRNDelegate().getReactRootView().getJSModuleName());
        assertEquals(MRNContainerType.CONTAINER_TYPE_STANDARD_ACTIVITY, activity.getMRNDelegate().getContainerType());
        assertEquals("rn_shop_orders", activity.getName());
    }

    private void outLinkWithoutBundleShowsErrorAndKeepsItsTrace() {
        // Nothing installs rn_shop_missing, so the container's lookup fails.
        Intent intent = resolve("imeituan://www.meituan.com/mrn_outlink?mrn_biz=shop&mrn_entry=missing&mrn_component=list");
        assertEquals(MRNOutLinkActivity.class.getName(), intent.getComponent().getClassName());

        MRNOutLinkActivity activity = (MRNOutLinkActivity) Robolectric.buildActivity(MRNOutLinkActivity.class, intent).setup().get();

        // With no bundle no engine instance exists; the error detail shows the bundle name derived
        // from the link, and the progress view must be hidden.
        assertNull(activity.getMRNInstance());
        TextView detail = activity.findViewById(R.id.mrn_error_detail);
        assertEquals("rn_shop_missing", detail.getText().toString());
        assertEquals(View.GONE, activity.getProgressView().getVisibility());
        // The container adds an outlink_trace extra to its own intent; the assertion needs it
        // present and starting with outlink_.
        assertTrue(activity.getIntent().getStringExtra("outlink_trace").startsWith("outlink_"));
    }

    private void devLoadLinkWithoutPageOpensTheDebugLoadPage() {
        // The dev-load link carries no query at all.
        Intent intent = resolve("imeituan://www.meituan.com/mrn_devload");
        assertEquals(MRNDevLoadActivity.class.getName(), intent.getComponent().getClassName());
        // Installed after resolving but before building, since only the build runs the bundle
        // lookup.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_mrn_mrn-debug", "1.0.0"));

        MRNDevLoadActivity activity = (MRNDevLoadActivity) Robolectric.buildActivity(MRNDevLoadActivity.class, intent).setup().get();

        // Bundle and component come from the activity itself, not the link; the last check
        // requires the activity's intent to end up with mrn_biz set to mrn, which the link it was
        // started with lacked.
        assertEquals("rn_mrn_mrn-debug", activity.getJSBundleName());
        assertEquals("mrndebug_load", activity.getMainComponentName());
        assertNotNull(activity.getMRNInstance());
        assertEquals("mrn", activity.getIntent().getData().getQueryParameter("mrn_biz"));
    }

    private void appMRNLinkLoadsTheBundleOnTheSameContainer() {
        // The same naming rule applies to the second container class: biz supermarket and entry
        // orders give rn_supermarket_orders, and the version plays no part in the name.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_supermarket_orders", "2.0.0"));
        Intent intent = resolve("shuguopai://mrn?mrn_biz=supermarket&mrn_entry=orders&mrn_component=list");
        assertEquals(MRNActivity.class.getName(), intent.getComponent().getClassName());

        MRNActivity activity = (MRNActivity) Robolectric.buildActivity(MRNActivity.class, intent).setup().get();

        assertEquals("rn_supermarket_orders", activity.getMRNInstance().bundle.name);
        assertEquals("list", activity.getMRNDelegate().getReactRootView().getJSModuleName());
        // The activity and its delegate must hand out the same instance, so both refer to one
        // loaded engine.
        assertEquals(activity.getMRNInstance(), activity.getMRNDelegate().getMRNInstance());
        // the page knows its bundle from the link alone (its id, as customnavigator.getCurPageName gives it)
        assertEquals("rn_supermarket_orders_list", activity.activityId());
    }
}
