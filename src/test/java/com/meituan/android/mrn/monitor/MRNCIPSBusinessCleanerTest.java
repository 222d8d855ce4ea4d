/*
 * Installs fake bundles whose directories hold a chosen number of zero bytes and writes a config
 * JSON that turns on one cleaning mode. It then runs a purge and checks which bundles the bundle
 * manager still holds. setUp points the app context at the Robolectric application and computes
 * the config key. tearDown clears that key and removes every installed bundle, because the config
 * store and the bundle manager are shared singletons. Bundles of type 1 here each carry one
 * dependency on a type-0 bundle.
 */
package com.meituan.android.mrn.monitor;

import android.app.Application;

import com.meituan.android.cipstorage.CIPSBusinessCleaner;
import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * MRN's CIPS cleaner, found under "container" among the ServiceLoader table's business cleaners:
 * a purge has the resource reporter drop outdated bundle versions and, over the horn threshold,
 * the least wanted bundles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRNCIPSBusinessCleanerTest {

    /**
     * Full config key of the resource report switch, computed once per test in setUp.
     */
    private String hornKey;

    @Before
    public void setUp() {
        AppContextGetter.setAppContext(RuntimeEnvironment.getApplication());
        hornKey = MRNFeatureConfigManager.getFullKey("mrn_res_report_android", null);
    }

    @After
    public void tearDown() {
        // Clears the switch so the next test does not inherit this test's cleaning mode.
        HornConfigs.put(hornKey, null);
        MRNBundleManager.sharedInstance().removeBundlesAndInstances(MRNBundleManager.sharedInstance().getAllBundles());
    }

    private CIPSBusinessCleaner containerCleaner() {
        // A null key loads every registered cleaner. If more than one MRN cleaner were listed, the
        // loop would keep the last.
        List<CIPSBusinessCleaner> cleaners = ServiceLoader.loadServices(CIPSBusinessCleaner.class, null);
        CIPSBusinessCleaner found = null;
        for (CIPSBusinessCleaner cleaner : cleaners) {
            if (cleaner instanceof MRNCIPSBusinessCleaner) {
                found = cleaner;
            }
        }
        assertNotNull("the ServiceLoader table names MRN's cleaner under \"container\"", found);
        return found;
    }

    @Test
    public void purgeDropsOutdatedVersionsAndTheirOrphanSubBundles() {
        // Only same-name cleaning is on, so size limits play no part in this test.
        HornConfigs.put(hornKey, "{\"enableSameNameBundleClean\":true}");
        MRNBundle oldHome = install("rn_store_home", "1.2.0", 1, 0, "rn_store_lib", "1.0.0");
        // 1.10.0 must count as newer than 1.2.0 even though it sorts first as text, because the
        // versions compare part by part (10 > 2).
        MRNBundle home = install("rn_store_home", "1.10.0", 1, 0, "rn_store_lib", "2.0.0");
        install("rn_store_lib", "1.0.0", 0, 0);
        install("rn_store_lib", "2.0.0", 0, 0);

        // The asserts right after rely on the purge's changes being finished when this call
        // returns.
        containerCleaner().onPurgeWithConfig("container", null, 0);

        MRNBundleManager manager = MRNBundleManager.sharedInstance();
        assertEquals(home, manager.getBundle("rn_store_home"));
        assertNull(manager.getBundle("rn_store_home", "1.2.0"));
        // The dropped bundle object records a delete source that names a low version as the
        // reason.
        assertEquals(MRNResReporter.deleteSourceLowVersion, oldHome.mDeleteSource);
        // lib 1.0.0 was used only by the removed home 1.2.0, so it goes as an orphan. lib 2.0.0
        // stays because home 1.10.0 depends on it.
        assertNull(manager.getBundle("rn_store_lib", "1.0.0"));
        assertNotNull(manager.getBundle("rn_store_lib", "2.0.0"));
    }

    @Test
    public void overTheThresholdUnusedBundlesGoAndSharedSubBundlesOnlyWithTheirLastUser() throws Exception {
        // LRU mode with a 5000-byte cap. The sizes are the index.js byte counts: 3000 + 3000 +
        // 1000 = 7000.
        HornConfigs.put(hornKey, "{\"enableLRUBundleClean\":true,\"cleanBundleLRUMaxSizeLRU\":5000}");
        install("rn_store_order", "1.0.0", 1, 3000, "rn_store_lib", "1.0.0");
        install("rn_store_goods", "1.0.0", 1, 3000, "rn_store_lib", "1.0.0");
        install("rn_store_lib", "1.0.0", 0, 1000);
        MRNBundleManager manager = MRNBundleManager.sharedInstance();

        // 7000 bytes: dropping the first unused bundle brings it to 4000, under 5000.
        containerCleaner().onPurgeWithConfig("container", null, 0);
        // order is removed, and its directory is deleted from disk as well, not just unregistered.
        assertNull(manager.getBundle("rn_store_order"));
        assertFalse(new File(MRNStorageManager.sharedInstance().getBundleRootDir(), "rn_store_order_1.0.0").exists());
        assertNotNull(manager.getBundle("rn_store_goods"));
        // lib 1.0.0 survives because goods still lists it as a dependency.
        assertNotNull("still used by rn_store_goods", manager.getBundle("rn_store_lib"));

        // A 1-byte cap cannot be met by anything left, so goods goes. With its last user gone, lib
        // goes too, leaving no bundle installed.
        HornConfigs.put(hornKey, "{\"enableLRUBundleClean\":true,\"cleanBundleLRUMaxSizeLRU\":1}");
        containerCleaner().onPurgeWithConfig("container", null, 0);
        assertTrue(manager.getAllBundles().isEmpty());
    }

    /**
     * Installs a bundle whose directory under the bundle root holds {@code size} bytes.
     */
    private static MRNBundle install(String name, String version, int type, int size, String... dependency) {
        MRNBundle bundle = new MRNBundle(name, version);
        bundle.bundleType = type;
        bundle.dependencies = new ArrayList<>();
        // Only a name-and-version pair is read. With no extra arguments the bundle gets an empty
        // dependency list.
        if (dependency.length == 2) {
            bundle.dependencies.add(new MRNBundle.MRNBundleDependency(dependency[0], dependency[1]));
        }
        // The directory is named by the complete name, for example rn_store_order_1.0.0, which is
        // the path checked for deletion above.
        File dir = MRNStorageManager.sharedInstance().getBundleDir(bundle.getCompleteName());
        bundle.bundlePath = dir.getPath();
        try {
            Files.createDirectories(dir.toPath());
            // One zero-filled file gives each bundle exactly its requested size on disk.
            Files.write(new File(dir, "index.js").toPath(), new byte[size]);
        } catch (Exception e) {
            // Any I/O failure fails the test rather than leaving a bundle without its files.
            throw new AssertionError(e);
        }
        MRNBundleManager.sharedInstance().installBundle(bundle);
        return bundle;
    }
}
