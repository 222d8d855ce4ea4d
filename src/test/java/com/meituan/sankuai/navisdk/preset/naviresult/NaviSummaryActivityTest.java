/*
 * Opens the navigation summary page from its result link. The first test resolves the link to
 * NaviSummaryActivity and shows that, with no result extra, the page finishes during create. The
 * second test hands the page a two-point trip through the result_data extra and gives its map view
 * a fixed 320 by 470 px size by measuring and laying it out by hand. It then projects the trip's
 * end to screen pixels and checks that the end point sits at the centre of the map area that
 * remains once the panel margins are taken off.
 */
package com.meituan.sankuai.navisdk.preset.naviresult;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import android.graphics.Point;
import android.view.View;

import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.mtnavisdk.NavigationHost;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.utils.PageTransferHelper;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The summary page after a navigation: the navigator's result link opens it, and without a result
 * to show it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NaviSummaryActivityTest {

    @Test
    public void resultLinkOpensSummaryWhichClosesWithoutResult() {
        Application app = RuntimeEnvironment.getApplication();
        // The package restriction means resolveActivity only looks among this app's activities, so
        // the match has to be the summary page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://navi.example/mapchannel/navi/result"));
        intent.setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(NaviSummaryActivity.class.getName(), info.activityInfo.name);

        // Only create runs, which is enough: with no result_data extra the page already finishes
        // itself there.
        NaviSummaryActivity activity = Robolectric.buildActivity(NaviSummaryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * The page fits the trip's end into the map less its panels' margins (left and top 50dp,
     * right 140dp, bottom 210dp); a single end point stands at the centre of that rectangle.
     */
    @Test
    public void summaryFitsTheTripEndIntoTheMapBesideItsPanels() {
        Application app = RuntimeEnvironment.getApplication();
        NavigationHost.initNavigation();
        NaviPoint start = new NaviPoint();
        start.setLocPoint(new NaviLatLng(39.90, 116.40));
        NaviPoint end = new NaviPoint();
        end.setLocPoint(new NaviLatLng(39.95, 116.45));
        // The trip runs from the start point to the end point, and its path holds those two
        // points. The other numbers are passed to NaviStatisticsInfo as they are.
        NaviResultData result = new NaviResultData(new NaviStatisticsInfo(
                new NaviLatLng[]{new NaviLatLng(39.90, 116.40), new NaviLatLng(39.95, 116.45)},
                start, end, 8000, 900, 9f, 15f));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://navi.example/mapchannel/navi/result"));
        intent.setPackage(app.getPackageName());
        // PageTransferHelper.putObject turns the result into the result_data extra, which is how
        // the page receives its trip.
        intent.putExtra("result_data", PageTransferHelper.putObject(result));

        // setup runs create, start and resume, and the idle call then runs what those steps
        // posted; because a result was given, the page stays open.
        NaviSummaryActivity activity = Robolectric.buildActivity(NaviSummaryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        // The first frame lays the map out (navigation keeps display frames paused here).
        View mapView = activity.findViewById(com.meituan.sankuai.navisdk.preset.R.id.mtnv_summary_map_view);
        // These pixel sizes replace a real first frame. Measuring with EXACTLY and then laying out
        // gives the map a viewport that its projection can map coordinates into.
        int width = 320;
        int height = 470;
        mapView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, width, height);

        MTMap map = activity.getMTMap();
        float density = app.getResources().getDisplayMetrics().density;
        // This is the same point the trip ends at.
        Point onScreen = map.getProjection().toScreenLocation(new LatLng(39.95, 116.45));
        // Each margin is converted from dp to px and rounded to the nearest pixel. At density 1
        // they are 50, 140, 50 and 210 px, which leaves x from 50 to 180 (centre 115) and y from
        // 50 to 260 (centre 155).
        int left = (int) (50 * density + 0.5f);
        int right = (int) (140 * density + 0.5f);
        int top = (int) (50 * density + 0.5f);
        int bottom = (int) (210 * density + 0.5f);
        // The 1.5 px tolerance allows for rounding in the projection.
        assertEquals((left + width - right) / 2f, onScreen.x, 1.5f);
        assertEquals((top + height - bottom) / 2f, onScreen.y, 1.5f);
    }
}
