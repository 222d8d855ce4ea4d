/*
 * Lays a MapView out at 400 by 800, so the view's centre is (200, 400), and checks its Projection
 * against known cameras. The checks cover where a marker's rect falls for DodgeRectHelper, which
 * screen direction north and east face, how screen points map back and forth, how a bounds fit
 * respects padding, how a moved pivot affects camera updates, and which camera fields each update
 * keeps. Each test moves the camera itself before reading the projection.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The map's projection over its camera and laid-out size, as the navigation map's marker
 * avoidance reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapProjectionTest {

    private static final LatLng CENTER = new LatLng(39.9, 116.4);

    /**
     * Fresh for each test, with no camera set until the test sets one.
     */
    private MTMap map;

    @Before
    public void layOutMap() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
        map = view.getMap();
    }

    @Test
    public void navigationMarkerRectSitsOnItsAnchorAtTheCameraTarget() {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 16f, 0f, 0f)));
        Marker marker = map.addMarker(new MarkerOptions().position(CENTER)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)))
                .anchor(0.5f, 1f));

        Rect rect = DodgeRectHelper.getMarkerRect(marker, map.getProjection());

        // The 40 by 20 icon, anchored at its bottom centre on the target at (200, 400), gives x
        // 200±20 and y 400−20..400.
        assertEquals(new Rect(180, 380, 220, 400), rect);
    }

    @Test
    public void northIsUpAndScreenPointsMapBackToTheirPlace() {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 15f, 0f, 0f)));
        Projection projection = map.getProjection();

        // A point due north, at the same longitude, should keep x 200 and move up. A point due
        // east, at the same latitude, should keep y 400 and move right.
        Point north = projection.toScreenLocation(new LatLng(39.91, 116.4));
        Point east = projection.toScreenLocation(new LatLng(39.9, 116.41));
        assertEquals(200, north.x);
        assertTrue(north.y < 400);
        assertTrue(east.x > 200);
        assertEquals(400, east.y);

        // Screen to LatLng and back should land on the same whole pixel.
        LatLng back = projection.fromScreenLocation(new Point(123, 456));
        Point again = projection.toScreenLocation(back);
        assertEquals(123, again.x);
        assertEquals(456, again.y);
    }

    @Test
    public void aCameraHeadingEastPutsEastUp() {
        // Bearing 90 turns the map so that a point due east sits straight above the centre.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 15f, 0f, 90f)));
        Point east = map.getProjection().toScreenLocation(new LatLng(39.9, 116.41));

        assertEquals(200, east.x);
        assertTrue(east.y < 400);
    }

    @Test
    public void boundsFitTheViewLessItsPaddingOnEachSide() {
        LatLng southwest = new LatLng(39.80, 116.30);
        LatLng northeast = new LatLng(39.95, 116.45);
        LatLngBounds bounds = LatLngBounds.builder().include(southwest).include(northeast).build();

        // left 20, right 100, top 40, bottom 300: the padded rect is x 20..300, y 40..500.
        map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 20, 100, 40, 300));
        // The padded rect is 280 px wide and 460 px tall, and the fit must keep both corners
        // inside it.
        Projection projection = map.getProjection();
        Point sw = projection.toScreenLocation(southwest);
        Point ne = projection.toScreenLocation(northeast);

        // One pixel of slack allows for rounding to whole pixels.
        assertTrue(sw.x >= 19 && ne.x <= 301);
        assertTrue(ne.y >= 39 && sw.y <= 501);
        // The tighter side (the width here) touches the padding on both ends.
        assertEquals(20, sw.x);
        // The width is the tight side, so the corners sit on x 20 and x 300 exactly.
        assertEquals(300, ne.x);
        // The looser side is centred: the midpoint of sw.y and ne.y should be within 1 of 270.
        assertEquals((40 + 500) / 2, (sw.y + ne.y) / 2, 1);
    }

    @Test
    public void theCameraTargetStandsAtThePivotAndFitsKeepTheirPaddedCentre() {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 15f, 0f, 0f)));
        // This moves the pivot from the view's centre to (200, 600), so the camera target is drawn
        // there.
        map.setPointToCenter(200, 600, false);

        assertEquals(new Point(200, 600), map.getProjection().toScreenLocation(CENTER));
        // The reverse mapping at the pivot should give the target's latitude back.
        assertEquals(CENTER.latitude, map.getProjection().fromScreenLocation(new Point(200, 600)).latitude, 1e-6);

        LatLng point = new LatLng(39.95, 116.45);
        // Without this cap, a fit to a single point has no span to size the zoom by.
        map.setMaxZoomLevel(17f);
        map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(
                LatLngBounds.builder().include(point).build(), 0, 0, 0, 200));

        // One point: the fit is capped at the maximum zoom and the point sits at the centre of the
        // padded rect (y 0..600), not at the pivot.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        // Bottom padding 200 leaves y 0..600, whose centre is (200, 300); the fit ignores the
        // pivot at (200, 600).
        assertEquals(new Point(200, 300), map.getProjection().toScreenLocation(point));
    }

    @Test
    public void aPointUpdateKeepsZoomTiltAndBearing() {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 14f, 30f, 45f)));
        LatLng next = new LatLng(39.95, 116.5);

        // newLatLng changes only the target.
        map.moveCamera(CameraUpdateFactory.newLatLng(next));
        CameraPosition moved = map.getCameraPosition();
        assertEquals(next, moved.target);
        assertEquals(14f, moved.zoom, 0f);
        assertEquals(30f, moved.tilt, 0f);
        assertEquals(45f, moved.bearing, 0f);

        // newLatLngZoom sets the target and zoom but leaves the bearing, still 45.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER, 18f));
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals(45f, map.getCameraPosition().bearing, 0f);
    }
}
