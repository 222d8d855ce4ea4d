/*
 * Starts metrics and a page, then feeds synthetic frame metrics to the page's window through its
 * Robolectric shadow and reads the fps sampler's real-time value. After the page is paused and
 * stopped, a much faster frame must leave that value unchanged, which shows that the sampler has
 * stopped listening to the window. Each step idles ThreadManager's looper so that the sampler's
 * work there has run before the next read.
 */
package com.meituan.metrics.sampler.fps;

import android.app.Activity;
import android.app.Application;
import android.view.FrameMetrics;

import com.meituan.metrics.sampler.MetricsSamplerManager;
import com.meituan.metrics.util.thread.ThreadManager;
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
import org.robolectric.shadows.FrameMetricsBuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log bundle's metrics init task starts the fps sampler beside the others: while a page is
 * started, it hears the page window's frames; once the page stops, it no longer does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsFpsSamplerTest {

    @Test
    public void theFpsSamplerHearsTheStartedPagesFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        // Lets the sampler's handling of the page start run on its looper before the first frame
        // is reported.
        shadowOf(ThreadManager.getInstance().getLooper()).idle();

        // a frame drawn in 33 ms: about 30 fps
        frame(page, 33_400_000L);
        // 33,400,000 ns is 33.4 ms, and the expected 1000 / 33 ≈ 30.30 fps with a tolerance of
        // 0.01 means the sampler counts whole milliseconds. 1000 / 33.4 ≈ 29.94 would fail.
        assertEquals(1000d / 33, MetricsSamplerManager.getInstance().getFpsSampler().getRealTimeFps(), 0.01);

        page.pause().stop();
        shadowOf(ThreadManager.getInstance().getLooper()).idle();
        // A 10 ms frame would give 100 fps if heard, so an unchanged 30.30 proves the listener is
        // gone.
        frame(page, 10_000_000L);
        assertEquals(1000d / 33, MetricsSamplerManager.getInstance().getFpsSampler().getRealTimeFps(), 0.01);
    }

    /**
     * Reports one frame and then idles the sampler's looper, so the reading that follows sees this
     * frame's effect.
     */
    private static void frame(ActivityController<Activity> page, long drawNanos) throws Exception {
        shadowOf(page.get().getWindow()).reportOnFrameMetricsAvailable(
                new FrameMetricsBuilder().setMetric(FrameMetrics.DRAW_DURATION, drawNanos).build());
        shadowOf(ThreadManager.getInstance().getLooper()).idle();
    }
}
