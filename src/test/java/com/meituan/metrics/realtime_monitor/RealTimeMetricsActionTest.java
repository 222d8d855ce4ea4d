package com.meituan.metrics.realtime_monitor;

import android.app.Application;
import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.meituan.metrics.Metrics;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log bundle's debug action "debug/realTimeMetrics": with its switch on it opens the metrics'
 * real-time monitor (a floating window over the app), with it off it closes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class RealTimeMetricsActionTest {

    @Test
    public void theSwitchOpensAndClosesTheMonitorWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        // Initialisation finishes asynchronously. The loop waits up to 1000 rounds of 10 ms,
        // idling the main looper each time so that posted work runs, until Metrics has a context.
        for (int i = 0; i < 1000 && Metrics.getInstance().getContext() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Grants the draw-over-other-apps permission that a floating window needs.
        ShadowSettings.setCanDrawOverlays(true);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);

        // The action reads this switch when routed, so it must be stored before the route.
        config.putBoolean("debug_open_real_time_metrics", true);
        route(app);
        assertTrue(Metrics.getInstance().isRealTimeMonitorOpen());
        assertEquals(1, monitorWindows(wm));

        config.putBoolean("debug_open_real_time_metrics", false);
        route(app);
        assertFalse(Metrics.getInstance().isRealTimeMonitorOpen());
        assertEquals(0, monitorWindows(wm));
    }

    private static void route(Application app) throws Exception {
        List<Integer> results = new ArrayList<>();
        // An error is recorded as -1, so a failed route ends the wait below and fails the
        // assertion instead of timing out silently.
        BundlePlatform.routeObservable(app, "shuguopai://debug/realTimeMetrics")
                .subscribe(results::add, e -> results.add(-1));
        // The route completes off the test thread. The loop keeps idling the main looper so that
        // work posted there can run, for up to about ten seconds.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.size());
        // A result of 1 means the action completed.
        assertEquals(Integer.valueOf(1), results.get(0));
    }

    /** The windows holding the monitor's drawing surface. */
    private static int monitorWindows(WindowManager wm) {
        int count = 0;
        // Counts only root views whose first child is a SurfaceView, so that other windows the app
        // has added are skipped.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0
                    && ((android.view.ViewGroup) view).getChildAt(0) instanceof SurfaceView) {
                count++;
            }
        }
        return count;
    }
}
