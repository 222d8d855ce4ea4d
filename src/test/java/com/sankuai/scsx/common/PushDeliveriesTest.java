package com.sankuai.scsx.common;

import android.app.Application;

import com.dianping.base.push.pushservice.Push;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.foundation.push.enumeration.PushStatus;
import com.sankuai.saas.foundation.push.manager.PushStatusManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.startApp;
import static org.junit.Assert.assertEquals;

/**
 * The push service's other deliveries: the token it issues is reported to the backend and its
 * connection's status reaches the app; a Logan command it receives reaches the Logan receiver,
 * which asks for that day's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PushDeliveriesTest {

    @Test
    public void theTokenAndStatusReachTheAppAndALoganCommandTheLoganReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> uploads = new CopyOnWriteArrayList<>();
        // no log server: the upload goes to a closed port on this machine
        System.setProperty("logan.upload.host", "127.0.0.1:9");
        try (SignInServer backend = new SignInServer()) {
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            startApp();
            // push starts a while after the app (its init task's delay)
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            await(Push::isStarted);
            String token = Push.getPushToken(app);
            await(() -> backend.reports("/storemanagement/push/config/confirm").stream().anyMatch(report -> report.contains(token)));
            await(() -> PushStatusManager.getInstance().getPushStatus() == PushStatus.STATUS_CONNECTED);

            Logan.setOnLisenterUploadLogStatus((filePath, status) -> uploads.add(filePath));
            JSONObject command = new JSONObject().put("logDate", "2026-12-02").put("taskId", "t2").put("isWifi", "0").put("fileSize", 64);
            Push.receiveMessage(app, new JSONObject().put("pushmsgid", "m-9").put("extra", new JSONObject().put("logankick", command.toString())));
            await(() -> !uploads.isEmpty());
            assertEquals("2026-12-02", new java.io.File(uploads.get(0)).getName());
        } finally {
            NVGlobal.debugTunnelAddress(null, 0);
            System.clearProperty("logan.upload.host");
        }
    }
}
