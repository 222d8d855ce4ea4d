package com.sankuai.scsx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.mrn.debug.MRNDebugPackageTest.Answer;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.horn.message.RefreshHornMsg;
import com.sankuai.saas.foundation.mrn.bridge.WeakNetworkMRNModule;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A config on the config server's stand-in reaches the app and turns its offline sync on: a page's sync
 * request is queued, then synced with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class HornSyncTest {

    @After
    public void tearDown() {
        // Later tests in the same JVM would otherwise send config fetches to this test's server,
        // which is closed by then.
        System.clearProperty(HornConfiguration.SERVER_PROPERTY);
    }

    @Test
    public void aConfigFromTheConfigServerTurnsOfflineSyncOn() throws Exception {
        try (SignInServer backend = new SignInServer(); HornServer horn = new HornServer()) {
            // HornServer.put reads TYPE=JSON, where the text after the first '=' must be a JSON
            // object, or the entry is printed and left out.
            horn.put("empower_native_config={\"netSyncStrategy\":{\"netSwitch\":true,\"interval\":10,\"repeatTimes\":3}}");
            System.setProperty(HornConfiguration.SERVER_PROPERTY, horn.url());
            CatalystInstance modules = OtherHostFetchTest.start(backend);
            HornService configs = BundlePlatform.getService(HornService.class);
            // The default "" stands for "not there yet", so the wait ends once the server's config
            // has been fetched and stored.
            OtherHostFetchTest.await(() -> !configs.getString("empower_native_config", "netSyncStrategy", "").isEmpty());
            // the sync strategy reads its config again when the app's config refreshes (a store switch)
            EventBus.getDefault().post(new RefreshHornMsg());

            WeakNetworkMRNModule weakNet = (WeakNetworkMRNModule) modules.getNativeModule("weakNet");
            Answer enabled = new Answer();
            weakNet.isEnableSync(enabled);
            assertEquals(true, enabled.values.get(0));
            Answer queued = new Answer();
            // operatorId 7 here is the operator that querySyncTask asks for below, which ties the
            // queued request to the task found.
            weakNet.fetchSync(OtherHostFetchTest.map("{\"path\":\"http://127.0.0.1:9/stock\",\"method\":\"POST\",\"params\":{\"stock\":5},\"header\":{},"
                    + "\"sync\":{\"expire\":60,\"opType\":1,\"operatorId\":7,\"extra\":{},\"opUuid\":\"op-1\"}}"), queued);
            OtherHostFetchTest.await(() -> !queued.values.isEmpty());
            assertTrue(((ReadableMap) queued.values.get(0)).getBoolean("sync"));
            Answer tasks = new Answer();
            OtherHostFetchTest.await(() -> {
                // The answers are cleared before each poll, so get(0) is always the latest query's
                // result and not a stale one.
                tasks.values.clear();
                weakNet.querySyncTask(OtherHostFetchTest.map("{\"operator\":7}"), tasks);
                ReadableArray found = tasks.values.isEmpty() ? null : (ReadableArray) tasks.values.get(0);
                // The wait ends only when exactly one task is found and it is finished.
                return found != null && found.size() == 1 && found.getMap(0).getBoolean("finished");
            });
        }
    }
}
