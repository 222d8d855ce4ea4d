package com.meituan.sankuai.mtnavisdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.sankuai.scsx.common.PlaybackServer;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The navigation page, as the app's navi service opens it: the service initialises the
 * navigator, its custom-route navigation opens the navigation screen by its link, and the page
 * there calculates the route through the engine and starts navigating it; its error report,
 * a category tapped, reaches the feedback service (the start's stand-in) with the page's
 * screenshot; its exit, confirmed, ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviPageTest {

    private final PlaybackServer server;

    public NaviPageTest() throws IOException {
        server = new PlaybackServer();
        System.setProperty("navi.feedback.server", server.url());
        System.setProperty("navi.feedback.pic.server", server.url());
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void serviceNavigationOpensThePageWhichStartsTheRouteSendsItsReportAndItsExitConfirmEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = NavigationHost.requestNavigation();
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(NaviActivity.class.getName(), target.activityInfo.name);

        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertNotNull(Navigator.getInstance().getCommonData().getCurrentPath());
        assertNotEquals(-1, ShadowNativeNaviEngine.startedNaviStatus);

        // once a frame has laid the page out, the report button, then a category: the report goes with the
        // page's screenshot's link
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(ResourceProxy.ViewId.mtnv_ll_report_error).performClick();
        View category = await(() -> labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "路线不合理"));
        category.performClick();
        Map<String, String> report = await(() -> server.reports.isEmpty() ? null : server.reports.get(0));
        assertEquals("11", report.get("issueType"));
        assertTrue(report.get("imgList"), report.get("imgList").contains(server.url() + "travelfeedback/"));

        // exit, then within seconds the exit confirm's button: the navigation ends, the page closes
        activity.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_exit).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View confirm = activity.findViewById(ResourceProxy.ViewId.mtnv_btn_navi_exit);
        assertTrue(confirm.isShown());
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** What {@code found} gives once the main looper has run for up to 10 s of real time, or null. */
    private static <T> T await(Supplier<T> found) {
        long end = System.currentTimeMillis() + 10_000;
        T value = null;
        while (value == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            value = found.get();
        }
        return value;
    }

    /** The text view in {@code view}'s tree that shows {@code text}, or null. */
    private static View labelled(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
