/*
 * Adds map fragments to a real FragmentActivity with commitNow and checks the views they host and
 * the cameras they move. The first test builds the fragment from MapViewOptions carrying a first
 * camera. Since the camera travels through the fragment's arguments, its target and zoom showing
 * up on the map proves the camera survived the bundle. Both tests then move the camera and read it
 * back from the same map.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A map fragment made with a first camera shows its map view at that camera (the camera survives
 * the arguments bundle), and its map moves the camera on request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportMapFragmentTest {

    /**
     * commitNow runs the transaction at once, so the fragment's view and map exist when this
     * returns.
     */
    private static AbstractSupportMapFragment show(AbstractSupportMapFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void mapFragmentShowsItsFirstCameraAndMoves() {
        // The first camera, at (31.2, 121.5) and zoom 14, goes in through the options.
        MapViewOptions options = new MapViewOptions().setCameraPosition(new CameraPosition(new LatLng(31.2, 121.5), 14f, 0f, 0f));
        SupportMapFragment fragment = (SupportMapFragment) show(SupportMapFragment.newInstance(7, "key", options));

        assertTrue(fragment.getView() instanceof MapView);
        // The fragment's map view and its map adapter should hand out the same map.
        assertEquals(fragment.getMapView().getMap(), fragment.getMapAdapter().getMap());
        CameraPosition first = fragment.getMap().getCameraPosition();
        assertEquals(31.2, first.target.latitude, 1e-6);
        assertEquals(121.5, first.target.longitude, 1e-6);
        assertEquals(14f, first.zoom, 0.001f);

        // Moving the camera updates the position synchronously, so it can be read back at once.
        fragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 16f));
        CameraPosition moved = fragment.getMap().getCameraPosition();
        assertEquals(39.9, moved.target.latitude, 1e-6);
        assertEquals(16f, moved.zoom, 0.001f);
    }

    @Test
    public void textureFragmentHostsATextureMapView() {
        TextureSupportMapFragment fragment = (TextureSupportMapFragment) show(TextureSupportMapFragment.newInstanceWithId(7));
        // The texture variant hosts a TextureMapView where the plain fragment hosts a MapView.
        assertTrue(fragment.getView() instanceof TextureMapView);
        fragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 12f));
        assertEquals(12f, fragment.getMap().getCameraPosition().zoom, 0.001f);
    }
}
