package com.meituan.sankuai.mtnavisdk;

import android.app.Application;
import android.app.Dialog;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.mtnavisdk.feedback.dialog.UGCSelectErrorDialog;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.ResourceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Feedback on a navigation: the navigation page's report button opens the error report dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviFeedbackTest {

    @Test
    public void reportButtonOpensTheErrorReportDialog() {
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class, NavigationHost.requestNavigation()).setup().get();
        NavigationHost.await(() -> ShadowNativeNaviEngine.startedNaviStatus != -1);

        activity.findViewById(ResourceProxy.ViewId.mtnv_ll_report_error).performClick();
        ShadowLooper.idleMainLooper();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof UGCSelectErrorDialog);
        assertTrue(shown.isShowing());
    }
}
