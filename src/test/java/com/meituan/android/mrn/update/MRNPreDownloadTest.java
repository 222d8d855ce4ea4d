/*
 * Checks MRN's pre-download hook against the pre-download horn switch. Each test starts with the
 * app context set, the full horn key computed and the static preDownloadBundles cleared, so a list
 * left by one test cannot make the other pass. The hook is picked by type from the services loaded
 * under "mrn". One test calls it with the switch left at its default and expects the names
 * recorded in order. The other stores a disabled config under the key first and expects nothing
 * recorded. tearDown clears that config so later tests see the default.
 */
package com.meituan.android.mrn.update;

import android.app.Application;

import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.sankuai.meituan.ipredownload.IPreDownload;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * MRN's pre-download hook, found by name among the IPreDownload services: it hands the entry
 * names on while the pre-download horn switch is on, and drops them once horn turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRNPreDownloadTest {

    /**
     * Kept between setUp and tearDown so the same key that a test sets is the one cleared.
     */
    private String hornKey;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextGetter.setAppContext(app);
        hornKey = MRNFeatureConfigManager.getFullKey("mrn_preDownload_config_android", null);
        // Cleared here because the static outlives a test, and hornCanSwitchItOff asserts null.
        MRNPreDownload.preDownloadBundles = null;
    }

    @After
    public void tearDown() {
        HornConfigs.put(hornKey, null);
    }

    private IPreDownload mrnHook() {
        IPreDownload hook = null;
        // The last matching service wins; finding more than one is not rejected.
        for (IPreDownload service : ServiceLoader.loadServices(IPreDownload.class, "mrn")) {
            if (service instanceof MRNPreDownload) {
                hook = service;
            }
        }
        assertNotNull("the ServiceLoader table names MRNPreDownload under \"mrn\"", hook);
        return hook;
    }

    @Test
    public void forwardsEntryNamesWhileSwitchedOn() {
        List<String> names = new ArrayList<>(Arrays.asList("rn_store_home", "rn_store_order"));
        mrnHook().preDownload("app", "https://example.invalid/list", names, new HashMap<String, String>());
        // Compared as lists, so both the names and their order must match.
        assertEquals(Arrays.asList("rn_store_home", "rn_store_order"), MRNPreDownload.getPreDownloadBundles());
    }

    @Test
    public void hornCanSwitchItOff() {
        // Stored before preDownload, so the call meets the switch already off.
        HornConfigs.put(hornKey, "{\"enable\":false}");
        mrnHook().preDownload("app", "https://example.invalid/list", new ArrayList<>(Arrays.asList("rn_store_home")), new HashMap<String, String>());
        assertNull(MRNPreDownload.getPreDownloadBundles());
    }
}
