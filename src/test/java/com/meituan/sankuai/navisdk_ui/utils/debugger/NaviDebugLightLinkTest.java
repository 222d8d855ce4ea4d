/*
 * Initialises navigation with the native engine shadowed and opens NaviDebugActivity from the
 * qatool link. The link's adb_params ask for light navigation, with a start point that lacks its
 * latitude. The test checks that the screen is finishing once setup returns and has started no
 * other activity.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.mtnavisdk.NavigationHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation debug screen's light navigation link: a start point that lacks its latitude
 * gives no route, so the screen closes without starting a navigation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviDebugLightLinkTest {

    @Test
    public void lightLinkWithAPointMissingItsLatitudeClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NavigationHost.initNavigation();
        // The parameters are key:value pairs joined by ^, with points split by _ into
        // longitude,latitude pairs. The first point, "116.3975,", has an empty latitude.
        String params = "islight:true^points:116.3975,_116.3972,39.9163^mode:driving";
        // appendQueryParameter encodes the whole string, so the ^, : and , characters reach the
        // screen as a single adb_params value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://www.demoapp.example/mapchannel/navi/qatool")
                .buildUpon().appendQueryParameter("adb_params", params).build()).setPackage(app.getPackageName());

        NaviDebugActivity activity = Robolectric.buildActivity(NaviDebugActivity.class, link).setup().get();

        // The screen is checked straight after setup, with no further idling of the looper.
        assertTrue(activity.isFinishing());
        // No started intent means no navigation page was opened for the bad point.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
