package com.meituan.sankuai.mtnavisdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.sankuai.saas.foundation.navi.models.NaviPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation page once its route (10 km driving) has loaded: it shows the time left at the
 * route's pace and no longer its loading row, its overview button shows the whole route, and
 * continue goes back to following the navigation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviOverviewTest {

    @Test
    public void theLoadedRouteShowsItsTimeLeftAndOverviewAndContinueGoesBackToFollowing() {
        Intent link = NavigationHost.requestNavigation(new NaviPoint(39.9987, 116.3975));
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class, link).setup().get();
        NavigationHost.await(() -> ShadowNativeNaviEngine.startedNaviStatus != -1);
        // the GPS's next fix, a second on, at the start point
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the page follows the navigation once its start-up state has timed out
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        View overview = activity.findViewById(ResourceProxy.ViewId.mtnv_ll_overview);
        TextView overviewLabel = activity.findViewById(ResourceProxy.ViewId.mtnv_tv_quanlan_view);
        View continueButton = activity.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_continue_navi);
        // the engine's guidance at the fix ends the page's route loading
        assertEquals(View.VISIBLE, overview.getVisibility());
        assertEquals("全览", overviewLabel.getText().toString());
        // 10 km at 90 km/h: 400 s, the seventh minute
        TextView routeInfo = activity.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_info_current_route);
        assertEquals("10 7分钟", routeInfo.getText().toString());
        assertEquals(View.GONE, activity.findViewById(ResourceProxy.ViewId.mtnv_tv_wholeroute_route_loading).getVisibility());

        overview.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("退出全览", overviewLabel.getText().toString());
        assertEquals(View.VISIBLE, continueButton.getVisibility());

        continueButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("全览", overviewLabel.getText().toString());
        assertEquals(View.GONE, continueButton.getVisibility());
    }
}
