/*
 * Hosts a MapView in a fragment. The static factories store bizId, mapId and MapViewOptions as
 * arguments through createArguments, and onCreateView builds the view from the inherited fields
 * map, startMarker and endMarker. Each lifecycle callback runs the superclass step first and then
 * forwards to the view. The setters and getters reach through mapView, so they need onCreateView
 * to have run before they are called.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

public class SupportMapFragment extends AbstractSupportMapFragment {

    /**
     * Assigned only in onCreateView; every method below that dereferences it needs the view to
     * exist already.
     */
    private MapView mapView;

    public static SupportMapFragment newInstance(int bizId, String mapId, MapViewOptions mapOption) {
        SupportMapFragment supportMapFragment = new SupportMapFragment();
        supportMapFragment.setArguments(createArguments(bizId, mapId, mapOption));
        return supportMapFragment;
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mapView = new MapView(getContext(), map, Platform.NATIVE, startMarker);
        // Options from endMarker are applied only when it is non-null; otherwise the view keeps
        // what its constructor set.
        if (null != endMarker) {
            mapView.setMapViewOptions(endMarker);
        }
        // The Bundle written by onSaveInstanceState comes back here as savedInstanceState when the
        // fragment is recreated, so the view can restore the state it saved.
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Deprecated
    public static SupportMapFragment newInstanceWithId(int bizId) {
        // Passes an empty mapId and null options, which gives the same result as calling
        // newInstance with those values directly.
        return newInstance(bizId, "", null);
    }

    @Deprecated
    public static SupportMapFragment newInstanceWithName(int bizId, String mapId) {
        return newInstance(bizId, mapId, null);
    }

    @Deprecated
    public static SupportMapFragment newEmptyInstance() {
        // Sets no arguments at all, unlike the other factories.
        return new SupportMapFragment();
    }

    public void setRenderMode(int renderMode) {
        mapView.setRenderMode(renderMode);
    }

    public void setOnMapTouchListener(MapView.OnMapTouchListener mapTouchListener) {
        mapView.setOnMapTouchListener(mapTouchListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the superclass; the view is not built until onCreateView.
        super.onCreate(savedInstanceState);
    }

    public IMapAdapter getMapAdapter() {
        return mapView.getMapAdapter();
    }

    public MTMap getMap() {
        return mapView.getMap();
    }

    public AbstractMapView getMapView() {
        return mapView;
    }

}
