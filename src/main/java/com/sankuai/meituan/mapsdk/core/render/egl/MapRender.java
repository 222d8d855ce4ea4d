/*
 * Passes GL surface callbacks on to the map. Surface creation sets a flag, size changes go to the
 * map's render engine, and each drawn frame adds to a counter whose first step reports the first
 * frame to the map view. The map sits in a volatile field that updateMap can swap, and each
 * handler reads it once into a local so that one call sees one map. Queueing, frame requests,
 * pause and resume are left to subclasses.
 */
package com.sankuai.meituan.mapsdk.core.render.egl;

import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.MapViewImpl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the map's renderer from a GL surface: the surface's creation, size and frames go to the
 * render engine of the map it draws (which a shared GL thread may switch).
 */
public abstract class MapRender implements IRenderScheduler {
    public final MapViewImpl mapView;
    public volatile MapImpl map;
    public volatile boolean surfaceCreated;
    public volatile long frames;

    public MapRender(MapViewImpl mapView) {
        this.mapView = mapView;
        // With no view there is no map, and frames are skipped until updateMap sets one.
        this.map = mapView != null ? mapView.getMap() : null;
    }

    public MapImpl getMap() {
        return map;
    }

    public void updateMap(MapImpl map) {
        this.map = map;
        requestRender();
    }

    public void handleSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        surfaceCreated = true;
    }

    public void handleSurfaceChanged(GL10 gl, int width, int height) {
        MapImpl current = map;
        if (current != null && current.getRenderEngine() != null) {
            current.getRenderEngine().resize(width, height);
        }
    }

    public void handleDrawFrame(GL10 gl) {
        MapImpl current = map;
        // No frame is counted while there is no map or the map is destroyed.
        if (current == null || current.isDestroyed("onDrawFrame")) {
            return;
        }
        frames++;
        // True only on the first counted frame, so the report is made once.
        if (frames == 1 && mapView != null) {
            mapView.onFirstFrameReport();
        }
    }

    @Override
    public void schedule(Runnable task) {
        queueEvent(task);
    }

    public abstract void queueEvent(Runnable task);

    public abstract void requestRender();

    public abstract void onResume();

    public abstract void onPause();

    public void onDestroy() {
        map = null;
    }
}
