package com.meituan.android.mrn.update;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The update records of installed bundles are kept in MRN's storage, per business: a new store
 * reads what an earlier one wrote, and a removed record stays gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundleUpdateInfoStoreTest {

    @Test
    public void recordsOutliveTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        BundleUpdateInfo.Store first = new BundleUpdateInfo.Store(app, "biz");
        assertNull(first.getInfo("rn_store_home", "1.0.0").getUpdateId());

        BundleUpdateInfo info = new BundleUpdateInfo();
        info.setUpdateId("u-42");
        first.putInfo("rn_store_home", "1.0.0", info);

        BundleUpdateInfo.Store second = new BundleUpdateInfo.Store(app, "biz");
        assertEquals("u-42", second.getInfo("rn_store_home", "1.0.0").getUpdateId());
        // another version and another business have records of their own
        assertNull(second.getInfo("rn_store_home", "1.0.1").getUpdateId());
        assertNull(new BundleUpdateInfo.Store(app, "other").getInfo("rn_store_home", "1.0.0").getUpdateId());

        second.removeInfo("rn_store_home", "1.0.0");
        assertNull(new BundleUpdateInfo.Store(app, "biz").getInfo("rn_store_home", "1.0.0").getUpdateId());
    }
}
