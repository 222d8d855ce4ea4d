package com.meituan.sankuai.mtnavisdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.ResourceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The navigation page, as the app's navi service opens it: the service initialises the
 * navigator, its custom-route navigation opens the navigation screen by its link, and the page
 * there calculates the route through the engine and starts navigating it; its exit, confirmed,
 * ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviPageTest {

    @Test
    public void serviceNavigationOpensThePageWhichStartsTheRouteAndItsExitConfirmEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = NavigationHost.requestNavigation();
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(NaviActivity.class.getName(), target.activityInfo.name);

        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertNotNull(Navigator.getInstance().getCommonData().getCurrentPath());
        assertNotEquals(-1, ShadowNativeNaviEngine.startedNaviStatus);

        // exit, then within seconds the exit confirm's button: the navigation ends, the page closes
        activity.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_exit).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View confirm = activity.findViewById(ResourceProxy.ViewId.mtnv_btn_navi_exit);
        assertTrue(confirm.isShown());
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
