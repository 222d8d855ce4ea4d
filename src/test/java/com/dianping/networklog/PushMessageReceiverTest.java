package com.dianping.networklog;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.scsx.common.LoganServer;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A log-upload command pushed to the app reaches the manifest's log push receiver, which asks the
 * running Logan backend to upload that day's log within the command's size limit; a push without its
 * command asks for nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PushMessageReceiverTest {

    private final List<String> uploads = new CopyOnWriteArrayList<>();

    private void deliver(String action, String message, int statuses) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("message", message));
        long end = System.currentTimeMillis() + 10000;
        while (uploads.size() < statuses && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aPushedUploadCommandAsksForThatDaysLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        shadowOf(Looper.getMainLooper()).idle();
        Logan.setOnLisenterUploadLogStatus((filePath, status) -> uploads.add(new File(filePath).getName() + " " + status));
        // no log server: the upload goes to a closed port on this machine
        System.setProperty("logan.upload.host", "127.0.0.1:9");

        // an MPush message without its command
        deliver("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGElogan", "{\"extra\":null}", 1);
        assertTrue(uploads.toString(), uploads.isEmpty());

        JSONObject command = new JSONObject().put("logDate", "2026-12-01").put("taskId", "t1")
                .put("isWifi", "0").put("fileSize", 64).put("source", "ops");
        deliver("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN", command.toString(), 1);
        assertEquals("[2026-12-01 401]", uploads.toString());

        // today's log (over 1 KB) to the log server's stand-in: with a limit of 1 KB only its status
        // is sent (-101), with 4096 KB it is posted (-103)
        LoganServer server = new LoganServer();
        server.trust();
        System.setProperty("logan.upload.host", server.host());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Logan.w(String.join("", Collections.nCopies(100, "order 42 printed; ")), 3);
        uploads.clear();
        deliver("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN", command.put("logDate", today).put("fileSize", 1).toString(), 2);
        assertEquals("[" + today + " -101, " + today + " -101]", uploads.toString());
        assertTrue(server.logs().toString(), server.logs().isEmpty());
        uploads.clear();
        deliver("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN", command.put("fileSize", 4096).toString(), 2);
        assertEquals("[" + today + " -101, " + today + " -103]", uploads.toString());
        assertTrue(server.logs().toString(), server.logs().size() == 1 && server.logs().get(0).contains("order 42 printed"));
        server.close();
        System.clearProperty("logan.upload.host");
    }
}
