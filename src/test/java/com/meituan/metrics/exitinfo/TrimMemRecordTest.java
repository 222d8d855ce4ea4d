package com.meituan.metrics.exitinfo;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Once the app has started metrics, each memory-pressure call the system makes is recorded for
 * this process, so that the next start can tell what the process went through before it ended;
 * the next check hands on and drops the records of processes that are gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrimMemRecordTest {

    @Test
    public void memoryPressureIsRecordedAndOlderRecordsAreDroppedAtTheNextCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

        File dir = CIPStorageCenter.requestFilePath(app, "metrics_trim_mem", null);
        File record = new File(dir, String.valueOf(android.os.Process.myPid()));
        waitFor(record, true);
        String text = FileUtils.readFile(record.getPath());
        assertTrue(text, text.contains("trim_memory_running_low"));

        File gone = new File(dir, "4321");
        assertTrue(FileUtils.writeStringToFile(gone, "pid[4321] trim_memory_running_critical", false));
        // The next check of how the last process ended.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ProcessUtils.getCurrentProcessName(app), android.os.Process.myPid(), ApplicationExitInfo.REASON_LOW_MEMORY, 0);
        ExitInfoManager.getInstance().uploadExitInfo(app);
        waitFor(gone, false);
        assertTrue(record.exists());
    }

    private static void waitFor(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists() != exists; i++) {
            Thread.sleep(50);
        }
        if (exists) {
            assertTrue(file.getPath(), file.exists());
        } else {
            assertFalse(file.getPath(), file.exists());
        }
    }
}
