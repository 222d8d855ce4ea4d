package com.meituan.android.cipstoragemetrics;

import android.app.Activity;
import android.app.Application;
import android.os.storage.StorageManager;

import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The storage metrics that the log bundle's metrics init task starts report the app's storage
 * once, when the app first goes to the background, and not again on the next switch the same day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = FileMetricsBackgroundReportTest.ShadowNoVolumes.class)
public class FileMetricsBackgroundReportTest {

    /**
     * The host has no storage volumes; a device without a volume for a path answers as here.
     */
    @Implements(StorageManager.class)
    public static class ShadowNoVolumes {
        @Implementation
        protected UUID getUuidForPath(File path) throws IOException {
            throw new FileNotFoundException("no volume for " + path);
        }
    }

    @Test
    public void theFirstSwitchToTheBackgroundReportsTheAppStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the app's start sets them.
        ContextSingleton.setContext(app);
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        ShadowLog.clear();

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        page.pause().stop();
        long deadline = System.currentTimeMillis() + 10_000;
        while (appStorageReports() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, appStorageReports());

        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Thread.sleep(500);
        assertEquals(1, appStorageReports());
    }

    private static int appStorageReports() {
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            if (item.msg.contains(" " + FileMetrics.STORAGE_APP_TAG + "=")) {
                assertTrue(item.msg, item.msg.contains("metrics_general"));
                reports++;
            }
        }
        return reports;
    }
}
