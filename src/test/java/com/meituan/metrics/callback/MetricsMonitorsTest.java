package com.meituan.metrics.callback;

import android.app.Activity;
import android.app.Application;

import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.metrics.MetricsRuntime;
import com.meituan.miscmonitor.SockMonitorPlugin;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * When the app starts metrics, the runtime holds the application and a runtime callback that
 * follows the app to the foreground, which the misc monitors' callbacks read; each monitor reads
 * its remote config first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsMonitorsTest {

    @Test
    public void metricsStartKeepsTheRuntimeThatTheMonitorsRead() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));

        new MetricsInitTask("METRICS_INIT_TASK").execute(app);

        assertSame(app, MetricsRuntime.getInstance().getApplication());
        assertTrue(MetricsRuntime.getInstance().getRuntimeCallback() instanceof MetricsRuntimeCallback);
        assertFalse(new MetricsPatronCallback().isForeground());
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(new MetricsPatronCallback().isForeground());
        assertTrue(new MetricsBugFixCallback().isForeground());
        // no native hook library here: the socket monitor is not running, and the dump is empty
        assertFalse(SockMonitorPlugin.getInstance().isRunning());
        assertTrue(new MetricsRuntimeCallback().getChannel().isEmpty());
    }

    /**
     * The socket monitor runs where its config enables it (on a 64-bit process), and a config that
     * keeps it to the main process stops it elsewhere.
     */
    @Test
    public void theSocketMonitorFollowsItsConfig() {
        assumeTrue(ProcessUtils.is64Bit());
        MetricsSockMonitorCallback callback = new MetricsSockMonitorCallback();
        HornConfigs.put("metrics_socket", "{\"enable\":true,\"main_process\":false,\"sample\":5}");
        callback.loadConfig();
        assertTrue(callback.enable());

        HornConfigs.put("metrics_socket", "{\"enable\":false}");
        callback.loadConfig();
        assertFalse(callback.enable());
    }

    /**
     * A new config without a uuid whitelist turns the JIT fix on for every device, though an
     * earlier config listed only other devices.
     */
    @Test
    public void aNewBugFixConfigReplacesTheEarlierWhitelist() {
        MetricsBugFixCallback callback = new MetricsBugFixCallback();
        HornConfigs.put("metrics_bugfix", "{\"enable\":true,\"disable_jit\":true,\"whitelist\":[\"another-device\"]}");
        callback.loadConfig();
        assertFalse(callback.shouldDisableJit());

        HornConfigs.put("metrics_bugfix", "{\"enable\":true,\"disable_jit\":true}");
        callback.loadConfig();
        assertTrue(callback.shouldDisableJit());
    }

    /**
     * The runtime callback gives the app's version, not the process name it was told.
     */
    @Test
    public void theRuntimeCallbackGivesTheAppVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MetricsRuntimeCallback callback = new MetricsRuntimeCallback();
        MetricsRuntime.getInstance().init(app, callback);

        callback.setProcessName(app.getPackageName());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                callback.getVersion());
    }
}
