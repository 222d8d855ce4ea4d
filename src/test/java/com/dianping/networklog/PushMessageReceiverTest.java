package com.dianping.networklog;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A log-upload command pushed to the app reaches the manifest's log push receiver, which asks the
 * running Logan backend to upload that day's log; a push without its command asks for nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PushMessageReceiverTest {

    private final List<String> uploads = new CopyOnWriteArrayList<>();

    private void deliver(String action, String message) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("message", message));
        long end = System.currentTimeMillis() + 3000;
        while (uploads.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aPushedUploadCommandAsksForThatDaysLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        shadowOf(Looper.getMainLooper()).idle();
        Logan.setOnLisenterUploadLogStatus((filePath, status) -> uploads.add(filePath));
        // no log server: the upload goes to a closed port on this machine
        System.setProperty("logan.upload.host", "127.0.0.1:9");

        // an MPush message without its command
        deliver("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGElogan", "{\"extra\":null}");
        assertTrue(uploads.toString(), uploads.isEmpty());

        JSONObject command = new JSONObject().put("logDate", "2026-12-01").put("taskId", "t1")
                .put("isWifi", "0").put("fileSize", 64).put("source", "ops");
        deliver("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN", command.toString());
        assertEquals(1, uploads.size());
        assertEquals("2026-12-01", new File(uploads.get(0)).getName());
        System.clearProperty("logan.upload.host");
    }
}
