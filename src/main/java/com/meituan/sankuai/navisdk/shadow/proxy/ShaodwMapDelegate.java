/*
 * Saves and restores MTMap settings around navigation use and bridges map callbacks to small
 * listener types. saveMapZoomMode and restoreMapZoomMode keep the zoom mode in a static field
 * shared by all instances. saveStates and restoreMapState keep the custom style path and traffic
 * style on each instance. Each save must run before its restore, or null is applied.
 * setLocationSource installs a LocationSource that pushes a given Location when the map activates
 * it, and keeps the map's listener so notifyLocationChanged can push later fixes. The register
 * methods wrap listeners in MapGestureListener objects and store the wrapper on the listener's
 * delagate field, which removeMapStableListener then uses to unregister.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import com.sankuai.meituan.mapsdk.mapcore.utils.ThreadUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.Utils;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.interfaces.MapGestureListener;
import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;
import com.sankuai.meituan.mapsdk.maps.model.TrafficStyle;

/**
 * 地图Delegate代理类
 */
@Keep
public class ShaodwMapDelegate {

    /**
     * Static, so a mode saved through one instance is the one any instance restores. It stays null
     * until saveMapZoomMode runs.
     */
    public static ZoomMode mMapAppZoomMode;
    private TrafficStyle trafficStyle;
    private String customMapStyle;

    /**
     * Set by the map when it activates the source and cleared on deactivate. notifyLocationChanged
     * does nothing while this is null.
     */
    private LocationSource.OnLocationChangedListener mLocationChangedListener;

    public void restoreMapZoomMode(MTMap mtMap) {
        mtMap.setZoomMode(mMapAppZoomMode);
    }

    public void setLocationSource(MTMap mtMap, Location location) {
        // Each call creates a new LocationSource, but all of them write the same field. The most
        // recent activate sets it, and a deactivate from any of them clears it.
        mtMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mLocationChangedListener = onLocationChangedListener;
                if (mLocationChangedListener != null) {
                    // The captured location is delivered right away on activation, so the map has
                    // a position before any notifyLocationChanged call.
                    mLocationChangedListener.onLocationChanged(location);
                }
            }

            @Override
            public void deactivate() {
                mLocationChangedListener = null;
            }
        });
    }

    public void saveMapZoomMode(MTMap mtMap) {
        mMapAppZoomMode = mtMap.getZoomMode();
    }

    public void setMtZoomMode(MTMap mtMap) {
        // Overwrites the map's current mode. Call saveMapZoomMode first so that restoreMapZoomMode
        // can put the earlier mode back.
        mtMap.setZoomMode(ZoomMode.MEITUAN);
    }

    /**
     * Stores the values restoreMapState passes to setCustomMapStylePath and setTrafficStyle. Both stay null
     * until this runs.
     */
    public void saveStates(MTMap mtMap) {
        customMapStyle = mtMap.getCustomMapStylePath();
        trafficStyle = mtMap.getTrafficStyle();
    }

    public void notifyLocationChanged(Location location) {
        if (mLocationChangedListener != null) {
            mLocationChangedListener.onLocationChanged(location);
        }
    }

    public void restoreMapState(MTMap mtMap) {
        // Traffic lights and the traffic layer are switched on unconditionally. They are not taken
        // from saved values.
        mtMap.showTrafficLight(true);
        mtMap.setTrafficEnabled(true);
        mtMap.setCustomMapStylePath(customMapStyle);
        mtMap.setTrafficStyle(trafficStyle);
        UiSettings uiSettings = mtMap.getUiSettings();
        // The style path and traffic style have already been applied when this early return
        // happens. Only the zoom-control and compass changes are skipped.
        if (uiSettings == null) {
            return;
        }
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Passes the runnable to the map SDK's main-thread helper. Whether it runs inline on the
        // main thread is decided there.
        ThreadUtil.runOnMainThread(runnable);
    }

    /**
     * The wrapper is stored on mapStableListener.delagate so removeMapStableListener can pass the
     * same object to removeMapGestureListener. mapStableListener must be non-null, because delagate is written directly.
     */
    public void registerMapStableListener(MTMap mtMap, MapStableListener mapStableListener) {
        // Only onGestureStart is forwarded, so the start of any gesture triggers onMapStable.
        // Every other gesture keeps the default false return.
        MapGestureListener mapStableGestureListener = new DefaultMapGestureListener() {
            @Override
            public void onGestureStart() {
                if (mapStableListener != null) {
                    mapStableListener.onMapStable();
                }
            }
        };
        mapStableListener.delagate = mapStableGestureListener;
        mtMap.addMapGestureListener(mapStableGestureListener);
    }

    /**
     * Every gesture callback returns false, so subclasses override only what they need. onGestureStart() is
     * left to subclasses.
     */
    @Keep
    private static abstract class DefaultMapGestureListener implements MapGestureListener {
        @Override
        public boolean onDown(float v, float v1) {
            return false;
        }

        @Override
        public boolean onSingleTap(float v, float v1) {
            return false;
        }

        @Override
        public boolean onDoubleTap(float v, float v1) {
            return false;
        }

        @Override
        public boolean onFling(float v, float v1) {
            return false;
        }

        @Override
        public boolean onScroll(float v, float v1) {
            return false;
        }

        @Override
        public boolean onLongPress(float v, float v1) {
            return false;
        }

        @Override
        public boolean onUp(float v, float v1) {
            return false;
        }
    }

    public static Bitmap getView2Bitmap(View view) {
        return Utils.viewToBitmap(view);
    }

    public void removeMapStableListener(MTMap mtMap, MapStableListener mapStableListener) {
        // Needs an earlier register call with this same listener object. Registering it twice
        // overwrites delagate, so only the latest wrapper can be removed through this method.
        mtMap.removeMapGestureListener(mapStableListener.delagate);
    }

    @Keep
    public interface MapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    /**
     * Each gesture callback defaults to false. registerMapGestureDelegateListener forwards every
     * map gesture and its return value here, and routes onGestureStart() to onMapStable.
     */
    @Keep
    public static abstract class MapGestureDelegateListener extends MapStableListener {

        public boolean onDown(float v, float v1) {
            return false;
        }


        public boolean onSingleTap(float v, float v1) {
            return false;
        }


        public boolean onDoubleTap(float v, float v1) {
            return false;
        }


        public boolean onFling(float v, float v1) {
            return false;
        }


        public boolean onScroll(float v, float v1) {
            return false;
        }


        public boolean onLongPress(float v, float v1) {
            return false;
        }


        public boolean onUp(float v, float v1) {
            return false;
        }
    }

    @Keep
    public static abstract class MapStableListener {
        /**
         * Holds the wrapper from the latest registerMapStableListener or
         * registerMapGestureDelegateListener call, and is the handle that removal depends on.
         */
        public MapGestureListener delagate;

        /**
         * Invoked from the wrapper's onGestureStart, so it fires when a gesture begins, not when
         * motion ends.
         */
        public abstract void onMapStable();
    }

    public static void setMapTouchListener(AbstractMapView mapView, MapTouchListener mapTouchListener) {
        if (mapTouchListener == null) {
            mapView.setOnMapTouchListener(null);
        }
        mapView.setOnMapTouchListener(new com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any exception from the caller's listener is caught and printed, so it does not
                // propagate out of the map view's touch dispatch.
                try {
                    if (mapTouchListener != null) {
                        mapTouchListener.onTouch(motionEvent);
                    } else {
                        mapView.setOnMapTouchListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerMapGestureDelegateListener(MTMap mtMap, MapGestureDelegateListener mapGestureDelegateListener) {
        MapGestureListener mapGestureListener = new DefaultMapGestureListener() {
            @Override
            public boolean onDown(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onDown(v, v1);
                }
                return false;
            }

            @Override
            public boolean onSingleTap(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onSingleTap(v, v1);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onDoubleTap(v, v1);
                }
                return false;
            }

            @Override
            public boolean onFling(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onFling(v, v1);
                }
                return false;
            }

            @Override
            public boolean onScroll(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onScroll(v, v1);
                }
                return false;
            }

            @Override
            public boolean onLongPress(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onLongPress(v, v1);
                }
                return false;
            }

            @Override
            public boolean onUp(float v, float v1) {
                if (mapGestureDelegateListener != null) {
                    return mapGestureDelegateListener.onUp(v, v1);
                }
                return false;
            }

            @Override
            public void onGestureStart() {
                if (mapGestureDelegateListener != null) {
                    mapGestureDelegateListener.onMapStable();
                }
            }
        };
        // Stored the same way as in registerMapStableListener, so removeMapStableListener, which
        // accepts any MapStableListener, can unregister this wrapper too.
        mapGestureDelegateListener.delagate = mapGestureListener;
        mtMap.addMapGestureListener(mapGestureListener);
    }
}
