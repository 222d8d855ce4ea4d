package com.sankuai.saas.foundation.sync;

import android.app.Application;
import android.util.Pair;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.weaknet.NetDataSync;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The data sync bundle as the app starts it: the weak-network sync task is registered under its
 * name and the events it runs for, and a second task of the same name is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DataSyncTest {

    @Test
    public void weakNetSyncTaskIsRegisteredOnceUnderItsName() {
        Application app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);

        Pair<String, Integer> netSync = DataSyncManager.getInstance().getDataSyncOpeClzMap().get(NetDataSync.class);
        assertEquals("net_sync", netSync.first);
        assertEquals(12, (int) netSync.second);

        try {
            DataSyncManager.getInstance().registerDataSyncOpeClass(NetDataSync.class);
            fail("a second task named net_sync was taken");
        } catch (IllegalStateException expected) {
            // names are unique
        }
    }
}
