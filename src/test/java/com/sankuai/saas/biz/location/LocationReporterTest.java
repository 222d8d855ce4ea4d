/*
 * Initializes SaContext and BundlePlatform once and starts the storage and Horn bundles before
 * each test. The first test checks that LocationReporterActivator's start makes
 * LocationReporterService answer with a real, empty list, and that its stop leaves only a proxy
 * that answers null. The second test checks that LocationReporterConfig reads its settings from
 * the "locationLogger" entry that hornLocationLogger writes to WeaklyConfigService. That helper
 * writes the JSON and reloads the config, so each assertion sees the value just written. With only
 * "active" set, the queue size and both report paths take their defaults; later fields replace the
 * ones they name.
 */
package com.sankuai.saas.biz.location;

import android.app.Application;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.storage.StorageActivator;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The location report bundle ("saas_locationraptor"): its service lives while the bundle runs,
 * and its Horn config ("locationLogger" in the native space) decides whether and where logs are
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationReporterTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // One catch covers both calls: if SaContext.init throws, BundlePlatform.init in the same
        // block is skipped as well.
        try {
            SaContext.init(new SaConfig().setContext(app).setScheme("shuguopai"));
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        } catch (RuntimeException alreadySet) {
            // both keep their first config for the whole process
        }
        // Started before each test so that WeaklyConfigService can be fetched from the platform by
        // hornLocationLogger.
        new StorageActivator().startBundle(null);
        new HornActivator().startBundle(null);
    }

    private static void hornLocationLogger(String json) {
        BundlePlatform.getService(WeaklyConfigService.class)
                .putString("horn_empower_native_config", "locationLogger", json);
        // The singleton reads the stored entry only when loadConfig runs, so writing alone would
        // leave the old values in place.
        LocationReporterConfig.getInstance().loadConfig();
    }

    @Test
    public void theServiceLivesWhileTheBundleRuns() {
        LocationReporterActivator activator = new LocationReporterActivator();
        // Starts with a null argument, as every bundle in this file does.
        activator.startBundle(null);
        // the real service answers with the buffered locations, none yet
        assertEquals(0, BundlePlatform.getService(LocationReporterService.class).getLocations().size());
        activator.stopBundle();
        // once removed, only the platform's stand-in proxy answers, with no list at all
        assertNull(BundlePlatform.getService(LocationReporterService.class).getLocations());
    }

    @Test
    public void hornConfigTurnsReportingOnWithDefaults() {
        LocationReporterConfig config = LocationReporterConfig.getInstance();
        // Loaded before anything is written in this test, so the disabled state is checked first.
        config.loadConfig();
        assertFalse(config.isEnabled());

        hornLocationLogger("{\"active\":true}");
        assertTrue(config.isEnabled());
        // The defaults apply because the JSON names only "active": a queue of 1000 and the two
        // /pieapi paths.
        assertEquals(1000, config.getQueueSize());
        assertEquals("/pieapi/rider/locatingLog/batchPostLocatingLog", config.getLogReportUrl());
        assertEquals("/pieapi/rider/locatingLog/postLocatingException", config.getErrorReportUrl());

        // "active":false turns reporting off even while queueSize and logReportUrl replace the
        // defaults (50 and "/logs").
        hornLocationLogger("{\"active\":false,\"queueSize\":50,\"logReportUrl\":\"/logs\"}");
        assertFalse(config.isEnabled());
        assertEquals(50, config.getQueueSize());
        assertEquals("/logs", config.getLogReportUrl());
    }
}
