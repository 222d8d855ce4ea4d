package com.meituan.metrics;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.metrics.laggy.respond.RespondLaggyManager;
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
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log bundle's metrics init task starts the respond laggy monitor (the app's metrics config
 * enables lag monitoring in the main process): a page whose touch dispatch runs past the threshold
 * is reported when the app goes to the background; a quick one is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RespondLaggyTest {

    @Test
    public void onlyThePageWithALateDispatchIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        assertTrue(RespondLaggyManager.getInstance().isLaggyEnabled());
        ShadowLog.clear();

        // A quick dispatch on the first page: left for the second page, it is not reported.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        dispatch(first.get().hashCode(), 50);
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();

        // A dispatch past the threshold on the second page: reported when the app goes to the background.
        dispatch(second.get().hashCode(), 1200);
        second.pause().stop();
        shadowOf(ThreadManager.getInstance().getWorkLooper()).idle();

        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            if (item.msg.contains("metricx.respond.laggy")) {
                reports++;
                assertTrue(item.msg, item.msg.contains("dispatchDelay="));
            }
        }
        assertEquals(1, reports);
    }

    private static void dispatch(int pageId, long millis) {
        long touch = SystemClock.uptimeMillis();
        RespondLaggyManager.getInstance().notifyDispatchStart(pageId, touch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        RespondLaggyManager.getInstance().notifyDispatchEnd(pageId, touch);
    }
}
