package com.meituan.sankuai.mtnavisdk;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.mtnavisdk.feedback.dialog.UGCSelectErrorDialog;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.sankuai.scsx.common.PlaybackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Feedback on a navigation: the navigation page's report button opens the error report dialog, and
 * a category tapped there sends the report, with the link of the page's screenshot, to the feedback
 * service (the start's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviFeedbackTest {

    @Test
    public void reportButtonOpensTheErrorReportDialogAndACategorySendsTheReport() {
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class, NavigationHost.requestNavigation()).setup().get();
        NavigationHost.await(() -> ShadowNativeNaviEngine.startedNaviStatus != -1);
        // a frame lays the page out, which the screenshot draws
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        activity.findViewById(ResourceProxy.ViewId.mtnv_ll_report_error).performClick();
        ShadowLooper.idleMainLooper();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof UGCSelectErrorDialog);
        assertTrue(shown.isShowing());

        View category = await(() -> labelled(shown.getWindow().getDecorView(), "路线不合理"));
        category.performClick();
        PlaybackServer server = NavigationHost.server;
        Map<String, String> report = await(() -> server.reports.isEmpty() ? null : server.reports.get(0));
        assertEquals("11", report.get("issueType"));
        assertTrue(report.get("imgList"), report.get("imgList").contains(server.url() + "travelfeedback/"));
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
