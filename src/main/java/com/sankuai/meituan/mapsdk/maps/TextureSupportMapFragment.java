/*
 * Follows the same fragment pattern as SupportMapFragment but is backed by a TextureMapView. The
 * factories put bizId, mapId and MapViewOptions into the arguments via createArguments.
 * onCreateView builds the view from the inherited fields map, startMarker and endMarker, and every
 * lifecycle override runs the superclass step before the view's. The getters and setters reach
 * through textureMapView, so onCreateView must have run first.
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

public class TextureSupportMapFragment extends AbstractSupportMapFragment {
    /**
     * Null until onCreateView assigns it; it is also the View this fragment returns, so it lives
     * only as long as the fragment's view.
     */
    private TextureMapView textureMapView;

    public static TextureSupportMapFragment newInstance(int bizId, String mapId, MapViewOptions mapOption) {
        TextureSupportMapFragment supportMapFragment = new TextureSupportMapFragment();
        supportMapFragment.setArguments(createArguments(bizId, mapId, mapOption));
        return supportMapFragment;
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        textureMapView = new TextureMapView(getContext(), map, Platform.NATIVE, startMarker);
        // MapViewOptions from endMarker are applied only when present; otherwise the view keeps
        // what its constructor chose.
        if (null != endMarker) {
            textureMapView.setMapViewOptions(endMarker);
        }
        textureMapView.onCreate(savedInstanceState);
        return textureMapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        textureMapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        textureMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        textureMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the view's state into the same Bundle the superclass used, which returns to
        // onCreateView as savedInstanceState when the fragment is recreated.
        textureMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        textureMapView.onStop();
    }

    @Deprecated
    public static TextureSupportMapFragment newInstanceWithId(int bizId) {
        return newInstance(bizId, "", null);
    }

    @Deprecated
    public static TextureSupportMapFragment newInstanceWithName(int bizId, String mapId) {
        return newInstance(bizId, mapId, null);
    }

    @Deprecated
    public static TextureSupportMapFragment newEmptyInstance() {
        // Creates the fragment with no arguments set, unlike the other factories.
        return new TextureSupportMapFragment();
    }

    public void setRenderMode(int renderMode) {
        textureMapView.setRenderMode(renderMode);
    }

    /**
     * Takes TextureMapView's deprecated nested listener type, which extends MapTouchListener.
     */
    public void setOnMapTouchListener(TextureMapView.OnMapTouchListener mapTouchListener) {
        textureMapView.setOnMapTouchListener(mapTouchListener);
    }

    public IMapAdapter getMapAdapter() {
        return textureMapView.getMapAdapter();
    }

    public MTMap getMap() {
        return textureMapView.getMap();
    }

    public AbstractMapView getMapView() {
        return textureMapView;
    }

}
