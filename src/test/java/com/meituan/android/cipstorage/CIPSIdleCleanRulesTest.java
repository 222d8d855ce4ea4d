package com.meituan.android.cipstorage;

import android.app.Application;
import android.os.Looper;

import com.meituan.android.common.horn2.HornConfigs;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

import static com.meituan.android.cipstorage.StorageCleanStartTest.cacheFile;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the idle cache clean: the strategy's Horn config sets how long an unused file is
 * kept, a file read since it was written counts from its last read, and a task that ran does not
 * run again within its interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CIPSIdleCleanRulesTest {

    @Test
    public void theConfiguredDurationAndTheLastReadDecideAndATaskWaitsForItsInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sevenDays = "{\"duration\":7,\"strategy\":\"duration_lru\"}";
        HornConfigs.put("cips_strategy_mt", "{\"cacheLRUConfig\":{\"normal\":" + sevenDays + ",\"lfls\":" + sevenDays + "}}");
        File old = cacheFile(app, "cips/cache_common/demo/old.bin", 10);
        File threeDays = cacheFile(app, "cips/cache_common/demo/three.bin", 3);
        File readLately = cacheFile(app, "cips/cache_common/demo/read.bin", 10);
        Files.setAttribute(readLately.toPath(), "lastAccessTime",
                FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)));
        SaContext.init(new SaConfig().setContext(app));

        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 10_000;
        while (old.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
        assertTrue(threeDays.exists());
        assertTrue(readLately.exists());

        // Another pass at once: the cache clean ran less than its 12 hours ago, so it leaves this one.
        File oldAgain = cacheFile(app, "cips/cache_common/demo/old2.bin", 10);
        CIPSIdleTaskManager.getInstance().runDueTasks();
        assertTrue(oldAgain.exists());
    }
}

