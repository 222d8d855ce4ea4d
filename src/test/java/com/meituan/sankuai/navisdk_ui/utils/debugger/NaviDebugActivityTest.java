package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.mtnavisdk.NavigationHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation debug screen, opened by its link with adb parameters in the running app: it shows
 * the parsed parameters and prepares the navigation plugin before forwarding them to the
 * navigation page. The delivery service here serves no navigation plugin, so the screen shows the
 * load failure and stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviDebugActivityTest {

    @Test
    public void linkWithPointsPreparesThePluginAndShowsItsFailure() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        NavigationHost.initNavigation();
        // No navigation runs on this screen: display frames again, so that its views are laid out
        // and attached.
        ShadowChoreographer.setPaused(false);
        String params = "points:116.3975,39.9087_116.3972,39.9163^mode:driving^speed:50";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://www.demoapp.example/mapchannel/navi/qatool")
                .buildUpon().appendQueryParameter("adb_params", params).build()).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(NaviDebugActivity.class.getName(), target.activityInfo.name);

        NaviDebugActivity activity = Robolectric.buildActivity(NaviDebugActivity.class, link).setup().get();
        String text = "";
        // The plugin is fetched on the plugin manager's own thread; its answer is posted back.
        for (int i = 0; i < 100 && !text.contains("插件加载失败"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            text = activity.statusText.getText().toString();
        }

        assertTrue(text, text.contains("插件加载失败:"));
        assertTrue(text, text.contains(params));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
