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

        assertEquals(new Rect(180, 380, 220, 400), rect);
    }

    @Test
    public void northIsUpAndScreenPointsMapBackToTheirPlace() {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 15f, 0f, 0f)));
        Projection projection = map.getProjection();

        Point north = projection.toScreenLocation(new LatLng(39.91, 116.4));
        Point east = projection.toScreenLocation(new LatLng(39.9, 116.41));
        assertEquals(200, north.x);
        assertTrue(north.y < 400);
        assertTrue(east.x > 200);
        assertEquals(400, east.y);

        LatLng back = projection.fromScreenLocation(new Point(123, 456));
        Point again = projection.toScreenLocation(back);
        assertEquals(123, again.x);
        assertEquals(456, again.y);
    }

    @Test
    public void aCameraHeadingEastPutsEastUp() {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 15f, 0f, 90f)));
        Point east = map.getProjection().toScreenLocation(new LatLng(39.9, 116.41));

        assertEquals(200, east.x);
        assertTrue(east.y < 400);
    }
}
