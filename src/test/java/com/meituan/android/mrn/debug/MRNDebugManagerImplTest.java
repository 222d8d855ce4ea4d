/*
 * Takes the debug manager the factory returns, initialises it, then opens standard containers by
 * links that carry mrn_version and checks the manager's lock state for each bundle name and
 * version. install puts a bundle with a real folder under the app's files directory and a given
 * bundle type into the shared bundle manager. open builds the container from a link naming the
 * entry and version. Between the two lock cases the test also checks the server URL that the
 * local-server environment derives from the debug host.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.debug.interfaces.IDebugManager;
import com.meituan.android.mrn.debug.interfaces.MRNDebugManagerFactory;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The debug kit as the engine finds it (MRNDebugManagerFactory loads MRNDebugManagerImpl by name):
 * its init puts the version-lock listener on the MRN event bus, so a container opened by a link
 * that names a bundle version locks that version, or shows its error view when it cannot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNDebugManagerImplTest {

    /**
     * Creates the bundle's folder, named name_version (e.g. rn_shop_orders_1.0.1), so its path
     * exists on disk, and records the type; this test uses 1 for a lockable bundle and 0 for a
     * dependency.
     */
    private static MRNBundle install(String name, String version, int type) {
        MRNBundle bundle = new MRNBundle(name, version);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + "_" + version);
        dir.mkdirs();
        bundle.bundlePath = dir.getAbsolutePath();
        bundle.bundleType = type;
        MRNBundleManager.sharedInstance().installBundle(bundle);
        return bundle;
    }

    /**
     * The container looks up rn_shop_ plus the entry, and the version travels separately in
     * mrn_version.
     */
    private static MRNStandardActivity open(String entry, String version) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=" + entry + "&mrn_component=list&mrn_version=" + version));
        return Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
    }

    @Test
    public void debugManagerLocksTheVersionALinkNamesAndGivesTheLocalHost() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextGetter.setAppContext(context);
        // The test environment is chosen before init and restored right after the local-server
        // check, so every open in this test runs under it.
        MRNBundleEnvironment.setEnvironment(context, MRNBundleEnvironment.testEnvironment);
        IDebugManager manager = MRNDebugManagerFactory.getDebugManager();
        assertTrue(manager instanceof MRNDebugManagerImpl);
        // init must come before any open, because it attaches the listener that reacts when a
        // container loads.
        manager.init();

        install("rn_shop_orders", "1.0.1", 1);
        // Installing alone does not lock; only opening a link that names this version does.
        assertFalse(manager.isDebugLocked("rn_shop_orders", "1.0.1"));
        MRNStandardActivity activity = open("orders", "1.0.1");
        assertTrue(manager.isDebugLocked("rn_shop_orders", "1.0.1"));
        assertEquals("rn_shop_orders", activity.getMRNInstance().bundle.name);
        // Locks are checked per name and version pair, so the same name with another version
        // string reports unlocked.
        assertFalse(manager.isDebugLocked("rn_shop_orders", ""));

        BundleDebugServerHostManager.instance.setDebugHttpHost("10.0.0.2:8081");
        MRNBundleEnvironment.setEnvironment(context, MRNBundleEnvironment.localServerEnvironment);
        assertEquals("http://10.0.0.2:8081/", MRNBundleEnvironment.getServerUrl(context));
        MRNBundleEnvironment.setEnvironment(context, MRNBundleEnvironment.testEnvironment);

        // a dependency bundle (type 0) cannot be locked: the container shows its error view
        install("rn_shop_base", "2.0.0", 0);
        // The open still completes; the failure shows in the lock state and the error view, not as
        // an exception.
        MRNStandardActivity failed = open("base", "2.0.0");
        assertFalse(manager.isDebugLocked("rn_shop_base", "2.0.0"));
        View detail = failed.findViewById(R.id.mrn_error_detail);
        assertNotNull(detail);
    }
}
