/*
 * Starts the whole app with DaXiangBundleTest's helpers and points the NV network tunnel at a
 * local SignInServer. It then runs a heartbeat against a monitor URL. The first status observed
 * must be 0, and the server must have logged at least one request to "/api/monitor/alive". The
 * tunnel address is cleared in finally, so later tests go back to the normal network path.
 */
package com.sankuai.saas.foundation.weaknet;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.scsx.common.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The heartbeat (weakNet.startHeartBeat): each probe reaches the backend, and a quick answer reads
 * as a normal network (0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class HeartBeatTest {

    @Test
    public void anAnsweredHeartbeatReadsAsANormalNetwork() throws Exception {
        startApp();
        try (SignInServer backend = new SignInServer()) {
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            HeartBeatService heartBeat = BundlePlatform.getService(HeartBeatService.class);
            List<Integer> statuses = new CopyOnWriteArrayList<>();
            // The subscription is made before the heartbeat starts so the first status is not
            // missed. The list is copy-on-write because statuses may be added from another thread
            // while this thread reads it.
            heartBeat.observeNetStatus().subscribe(statuses::add);
            heartBeat.startHeartBeat("https://backend.example/api/monitor/alive", 3, 3000);
            // Waits until the first status arrives, and only then stops the probes and asserts.
            await(() -> !statuses.isEmpty());
            // Stopping before the assertions means no further probes run while the results are
            // checked.
            heartBeat.stopHeartBeat();
            assertEquals(Integer.valueOf(0), statuses.get(0));
            assertFalse(backend.reports("/api/monitor/alive").isEmpty());
        } finally {
            NVGlobal.debugTunnelAddress(null, 0);
        }
    }
}
