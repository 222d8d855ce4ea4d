/*
 * Drives a real MapView through touch events under Robolectric and checks what the map does. Each
 * test lays the view out at 400 by 800 with the camera on CENTER at zoom 16, untilted and
 * north-up, so CENTER is drawn at the view's centre (200, 400). Taps are a down and an up, then a
 * one-second idle of the main looper, so that delayed gesture confirmation and the renderer's
 * answer to the feature query both run before the asserts. The marker test also checks that the
 * marker's annotation is in the core annotation manager's list. The shove helper moves two
 * pointers in steps and reads back the camera's tilt.
 */
package com.sankuai.meituan.mapsdk.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sankuai.meituan.mapsdk.core.annotations.MarkerAnnotation;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A marker added through the map view's MTMap is one of the map core's overlays, and a tap on its
 * icon goes through the gestures and the renderer's feature query to the marker click listener; a
 * tap beside it does not. A double tap zooms the map in by one level; two fingers pushed up together
 * tilt it (the shove), pushed sideways they do not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapCoreMarkerTest {

    /**
     * The camera target, which layOut places at the view's centre.
     */
    private static final LatLng CENTER = new LatLng(39.9, 116.4);

    /**
     * One tap: down and up at the same point, 50 ms apart.
     */
    private void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap is confirmed once no second tap follows; the renderer answers the query after it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * Exact 400 by 800 measure specs and a layout at the origin give the map a known size, so the
     * centre pixel (200, 400) is fixed.
     */
    private static MapView layOut() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
        view.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CENTER, 16f, 0f, 0f)));
        return view;
    }

    @Test
    public void doubleTapZoomsInOneLevel() {
        MapView view = layOut();
        // Two short taps at the centre, the second starting 120 ms after the first: close in time
        // and place, so together they count as one double tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down + 120, down + 120, MotionEvent.ACTION_DOWN, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down + 120, down + 160, MotionEvent.ACTION_UP, 200, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // The camera starts at zoom 16, so one level in gives 17.
        assertEquals(17f, view.getMap().getCameraPosition().zoom, 0.001f);
    }

    @Test
    public void tapOnMarkerIconReachesTheClickListener() {
        MapView view = layOut();
        MTMap map = view.getMap();
        // Anchor (0.5, 1) puts the bottom centre of the 40 by 20 icon on the position, so the icon
        // covers x 180..220 and y 380..400.
        Marker marker = map.addMarker(new MarkerOptions().position(CENTER)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)))
                .anchor(0.5f, 1f));
        final List<Marker> clicked = new ArrayList<>();
        map.setOnMarkerClickListener(new MTMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {
                clicked.add(m);
                // Returning true reports the click as handled.
                return true;
            }
        });

        // This reaches into the core map's annotation context to prove the public Marker is backed
        // by a registered MarkerAnnotation.
        List<MarkerAnnotation> overlays = view.getMapViewImpl().getMap().getAnnotationManager().annotationContext.markers;
        assertTrue(overlays.contains(marker.getAnnotation()));

        // (300, 100) is well outside 180..220 by 380..400, so no click should reach the listener.
        tap(view, 300, 100);
        assertTrue(clicked.isEmpty());

        // The icon (40 x 20) stands on its anchor, the camera target at the view's centre (200, 400).
        tap(view, 200, 390);
        // (200, 390) lies inside the icon's rect, so exactly this one marker is reported.
        assertEquals(1, clicked.size());
        assertEquals(marker, clicked.get(0));
    }

    /**
     * Two pointers start 100 px apart at (150, 600) and (250, 600). Both move by (dx, dy) at each
     * of steps 0..10, 20 ms apart, so each ends 10·dx and 10·dy away from its start. The helper
     * returns the tilt once the looper has drained.
     */
    private static float shove(MapView view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = 150 + dx * step;
            a.y = 600 + dy * step;
            b.x = 250 + dx * step;
            b.y = 600 + dy * step;
            // At step 0 the second pointer goes down; its index, 1, is shifted into the action
            // bits, as POINTER_DOWN requires.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A gesture must open with a one-pointer ACTION_DOWN before a second pointer can
                // join.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return view.getMap().getCameraPosition().tilt;
    }

    @Test
    public void twoFingersPushedUpTiltTheMap() {
        // Each call takes a fresh layout at tilt 0. A sideways push of 30 px per step (300 px in
        // all) leaves the tilt at 0, while the same push upward must raise it.
        assertEquals(0f, shove(layOut(), 30, 0), 0.001f);
        assertTrue(shove(layOut(), 0, -30) > 0f);
    }
}
