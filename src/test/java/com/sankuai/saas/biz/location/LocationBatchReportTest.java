package com.sankuai.saas.biz.location;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.scsx.common.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The unreported locations' batch (location.reportUnreportedLocations) goes to the batch address the
 * page set, with the store and the page's extra values, and the backend's answer counts as success:
 * it is sent once, not again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class LocationBatchReportTest {

    @Test
    public void theBatchReachesTheBackendOnce() throws Exception {
        startApp();
        BundlePlatform.getService(TrantorAccountService.class)
                .saveStoreInfo(com.alibaba.fastjson.JSON.parseObject("{\"poiId\":\"7\",\"tenantId\":\"3\"}"));
        try (SignInServer backend = new SignInServer()) {
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            LocationReporterService reporter = BundlePlatform.getService(LocationReporterService.class);
            reporter.updateLocatingConfig("", "", "https://backend.example/loc/report", "https://backend.example/loc/batch", 10L, 5L);
            reporter.reportExtraParams(Collections.singletonMap("reason", "shift end"));
            await(() -> backend.reports("/loc/batch").size() == 1);
            // a refused batch would be sent again a second later
            Thread.sleep(1500);
            List<String> batches = backend.reports("/loc/batch");
            assertEquals(1, batches.size());
            assertTrue(batches.get(0), batches.get(0).contains("\"storeId\":\"7\"") && batches.get(0).contains("shift end"));
        } finally {
            NVGlobal.debugTunnelAddress(null, 0);
        }
    }
}
