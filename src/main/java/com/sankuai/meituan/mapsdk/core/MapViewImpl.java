package com.sankuai.meituan.mapsdk.core;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sankuai.meituan.mapsdk.core.render.egl.GLRender;
import com.sankuai.meituan.mapsdk.core.render.egl.MTGLSurfaceView;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;

/**
 * The native map's view: a frame over the GL surface the renderer draws in (a surface view, render
 * type 0; a shared GL thread for a texture view, render type 1). It owns its {@link MapImpl} and
 * hands its touches to the map's gestures and its size to the renderer.
 */
public class MapViewImpl extends FrameLayout implements IMapView {
    private static final String TAG = "MapViewImpl";
    /** Events the map view sends (camera moves asked for by the app, pointer changes of gestures). */
    public static final int EVENT_ANIMATE_CAMERA = 200;

    public final String mapKey;
    public final int renderType;
    public final boolean translucentSurface;
    public final MapImpl map;
    public MTGLSurfaceView surfaceView;
    public GLRender render;
    public MapViewOptions mapViewOptions;
    public volatile boolean firstFrameReported;
    public int lastEvent = -1;

    public MapViewImpl(Context context, String mapKey, int renderType, boolean translucentSurface) {
        super(context);
        this.mapKey = mapKey != null ? mapKey : "";
        this.renderType = renderType;
        this.translucentSurface = translucentSurface;
        map = new MapImpl(this, this.mapKey);
        if (renderType == 0) {
            surfaceView = new MTGLSurfaceView(context);
            render = new GLRender(this, surfaceView);
            addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            map.setGLThread(SharedMapManager.getInstance().createGlThread(map));
        }
    }

    public MapImpl getMap() {
        return map;
    }

    public String getMapKey() {
        return mapKey;
    }

    public int getRenderType() {
        return renderType;
    }

    public boolean isTranslucentSurface() {
        return translucentSurface;
    }

    /** The frame the map's own views (info windows, zoom buttons) are added to. */
    public ViewGroup getMapContainer() {
        return this;
    }

    public MapViewOptions getMapViewOptions() {
        return mapViewOptions;
    }

    public void setMapViewOptions(MapViewOptions mapViewOptions) {
        this.mapViewOptions = mapViewOptions;
        if (mapViewOptions != null) {
            map.setCoordinateType(mapViewOptions.getCoordinateType());
        }
        map.getTransform().applyOptions(mapViewOptions);
    }

    /** The renderer drew its first frame. */
    public void onFirstFrameReport() {
        firstFrameReported = true;
    }

    /** A gesture's pointer change (two fingers down or up) reached the view. */
    public void onGestureEvent(int info, Object data) {
        sendEvent(info, data);
    }

    public void sendEvent(int event, Object data) {
        lastEvent = event;
        Log.d(TAG, "event " + event + (data != null ? " " + data : ""));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.isDestroyed()) {
            return false;
        }
        return map.getTransform().onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.getRenderEngine().resize(w, h);
    }

    /** The surface view's render mode, or the shared GL thread's for a texture view. */
    public void setRenderMode(int renderMode) {
        if (surfaceView != null) {
            surfaceView.setRenderMode(renderMode);
        } else if (map.getGLThread() != null) {
            map.getGLThread().setRenderMode(renderMode);
        }
    }

    public void onStart() {
        SharedMapManager.getInstance().onStart(map);
    }

    public void onResume() {
        if (render != null) {
            render.onResume();
        } else {
            SharedMapManager.getInstance().onResume(map);
        }
    }

    public void onPause() {
        if (render != null) {
            render.onPause();
        } else {
            SharedMapManager.getInstance().onPause(map);
        }
    }

    public void onStop() {
        SharedMapManager.getInstance().onStop(map);
    }

    public void onDestroy() {
        if (render != null) {
            render.onDestroy();
        } else {
            SharedMapManager.getInstance().onDestroy(map);
        }
        map.onDestroy();
    }
}
