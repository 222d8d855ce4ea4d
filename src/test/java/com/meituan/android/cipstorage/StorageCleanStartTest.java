package com.meituan.android.cipstorage;

import android.app.Application;
import android.os.Looper;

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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log bundle's metrics init task starts the storage's cleaning: once the main thread is idle,
 * the cache clean task drops the app's cache files unused for longer than the default strategy's
 * one day, and keeps the recent ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageCleanStartTest {

    @Test
    public void theAppStartCleansStaleCacheFilesWhenIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File stale = cacheFile(app, "cips/cache_common/demo/stale.bin", 3);
        File recent = cacheFile(app, "cips/cache_common/demo/recent.bin", 0);
        SaContext.init(new SaConfig().setContext(app));

        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        shadowOf(Looper.getMainLooper()).idle();

        long deadline = System.currentTimeMillis() + 10_000;
        while (stale.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(stale.exists());
        assertTrue(recent.exists());
    }

    /**
     * A file in the app's cache dir last written and read {@code daysAgo} days ago.
     */
    static File cacheFile(Application app, String path, int daysAgo) throws Exception {
        File file = new File(app.getCacheDir(), path);
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), new byte[1024]);
        FileTime time = FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
        Files.setLastModifiedTime(file.toPath(), time);
        Files.setAttribute(file.toPath(), "lastAccessTime", time);
        return file;
    }
}
