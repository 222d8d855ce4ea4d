/*
 * Hosts the native map view inside a FrameLayout and wraps its map in an MTMap that this view
 * hands out. Every constructor ends in init, which stores an application context with the service
 * center if none is set yet. It then builds the native view with the render type a subclass
 * chooses, adds it at full size and wraps its map. Size changes go to the map, and the first size
 * that is not empty also tells the map it has loaded. Of the lifecycle calls, only onDestroy acts.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

/**
 * The map view base: a FrameLayout that owns its {@link MTMap} and passes it its size.
 */
public abstract class AbstractMapView extends FrameLayout {
    /** The native map's view, filling this one; the map works on its map. */
    private MapViewImpl mapViewImpl;
    /**
     * Made once in init and never replaced.
     */
    private MTMap map;
    private MapTouchListener mapTouchListener;
    /**
     * Set by the first size that is not empty and never cleared, so the map hears of loading once.
     */
    private boolean loaded;
    private OnDrawFrameCostListener drawFrameCostListener;

    public AbstractMapView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * bizId is not used here; the view is built as in the one-argument constructor.
     */
    public AbstractMapView(Context context, int bizId) {
        super(context);
        init(context, null);
    }

    public AbstractMapView(Context context, int bizId, Platform platform) {
        super(context);
        init(context, null);
    }

    /**
     * Only mapId reaches init, where it becomes the map key; bizId, platform and designId are not
     * used.
     */
    public AbstractMapView(Context context, int bizId, Platform platform, String mapId) {
        super(context);
        init(context, mapId);
    }

    public AbstractMapView(Context context, int bizId, Platform platform, String mapId, String designId) {
        super(context);
        init(context, mapId);
    }

    public AbstractMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public AbstractMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    private void init(Context context, String mapKey) {
        // Only the first view's context is kept, and init keeps its application context.
        if (MTMapServiceCenter.getContext() == null) {
            MTMapServiceCenter.init(context);
        }
        mapViewImpl = new MapViewImpl(context, mapKey, getMapRenderType(), false);
        addView(mapViewImpl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The wrapper takes the native view's map, so the view must exist first.
        map = new MTMap(mapViewImpl.getMap());
    }

    public MapViewImpl getMapViewImpl() {
        return mapViewImpl;
    }

    /**
     * 0 for a surface view, 1 for a texture view.
     */
    protected int getMapRenderType() {
        // Called from init while the constructor runs, so an override must not rely on the
        // subclass's own fields, which are not yet set.
        return 0;
    }

    public MTMap getMap() {
        return map;
    }

    public void setMapViewOptions(MapViewOptions options) {
        // Only the camera position in the options is applied.
        if (options != null && options.getCameraPosition() != null) {
            CameraPosition position = options.getCameraPosition();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Kept for the renderer, which would report each frame's draw time; no frames are drawn here.
     */
    public void setOnDrawFrameCostListener(OnDrawFrameCostListener listener) {
        this.drawFrameCostListener = listener;
    }

    public void setRenderMode(int renderMode) {
        mapViewImpl.setRenderMode(renderMode);
    }

    /** This view's map as a map adapter: the native map, no cache cleared, no API tracking. */
    public IMapAdapter getMapAdapter() {
        // A new adapter on each call; its methods read this view's map and native view when
        // called.
        return new IMapAdapter() {
            @Override
            public AbsMTMap getMap() {
                return map;
            }

            @Override
            public IMapView getMapView() {
                return mapViewImpl;
            }

            @Override
            public View getInnerMapView(Context context) {
                return mapViewImpl;
            }

            @Override
            public int getMapType() {
                return MapTypeUtils.getMapType();
            }

            @Override
            public int getCacheClearState(Context context) {
                // No cache clearing is reported.
                return 0;
            }

            @Override
            public boolean isApiTracking() {
                return false;
            }
        };
    }

    public void setOnMapTouchListener(MapTouchListener listener) {
        this.mapTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mapTouchListener != null) {
            // The listener sees every event, including ones a child then consumes, and cannot stop
            // the dispatch.
            mapTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size goes to the map, including 0 by 0.
        map.setViewSize(w, h);
        // For example, a first layout at 0×0 only sets the size; a later 1080×1920 sets it and
        // marks the map loaded.
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            map.notifyMapLoaded();
        }
    }

    /**
     * These lifecycle calls are left empty.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // The map is destroyed before the native view it came from.
        map.destroy();
        mapViewImpl.onDestroy();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public interface OnDrawFrameCostListener {
        void onDrawFrameCost(long costTimeMs);
    }
}
