package com.meituan.sankuai.navisdk.preset.naviresult;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The summary page after a navigation: the navigator's result link opens it, and without a result
 * to show it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviSummaryActivityTest {

    @Test
    public void resultLinkOpensSummaryWhichClosesWithoutResult() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://navi.example/mapchannel/navi/result"));
        intent.setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(NaviSummaryActivity.class.getName(), info.activityInfo.name);

        NaviSummaryActivity activity = Robolectric.buildActivity(NaviSummaryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
