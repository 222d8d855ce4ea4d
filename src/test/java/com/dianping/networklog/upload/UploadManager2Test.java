/*
 * A line written to UploadManager2 before Logan.init must end up in the day's log file once the
 * backend has started. The test writes, waits, initialises and flushes, then polls the file named
 * after the date of the write.
 */
package com.dianping.networklog.upload;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.networklog.Logan;

import dianping.com.nvlinker.NVLinker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadManager2Test {

    @Test
    public void linesLoggedBeforeStartLandInTheDaysFile() throws Exception {
        long now = System.currentTimeMillis();
        UploadManager2.getInstance().write("order 41 printed", 3, null, now, now);
        // the app logs a while before Logan's init task starts the backend
        Thread.sleep(200);
        Logan.init(RuntimeEnvironment.getApplication(), 1, "device", "build", new NVLinker.ILikner() {
            @Override
            public String getCityID() {
                return "";
            }

            @Override
            public String getUnionID() {
                return "";
            }
        });
        UploadManager2.getInstance().flush();

        // The file name comes from now, the time passed to write, so the line is looked for in
        // that day's file even if the date turns during the test.
        File file = new File(UploadManager2.getInstance().getPath(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now)));
        String log = "";
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the backend's start line appears, then checks that the
        // earlier line is there too.
        while (!log.contains("Old Logan start init") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            log = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        assertTrue(log, log.contains("order 41 printed"));
    }
}
