/*
 * Draws the user's position on an IMTMap as a marker plus an accuracy circle, fed by a
 * LocationSource and optionally by a compass. setLocationEnabled activates the source with a
 * weakly held listener. Each fix goes through handleRawLocation or handleMapLocation into
 * updateLocationDisplay, which creates or moves the overlays and animates the circle radius. It
 * then calls moveCameraToLocation, which rotates the marker or moves the camera according to the
 * current mode. Compass headings and camera changes share the bearing field and re-rotate the
 * marker or the camera. A style should be set before the first fix, otherwise a default
 * MyLocationStyle is applied then.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.mapcore.utils.Utils;
import com.sankuai.meituan.mapsdk.maps.business.CompassListener;
import com.sankuai.meituan.mapsdk.maps.business.CompassManager;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Circle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapLocation;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;

import java.lang.ref.WeakReference;

public class CustomMyLocation implements CompassListener, MTMap.OnCameraChangeListener {
    /**
     * Duration of the camera animation that follows each fix in mode 6; compass-driven camera
     * turns use 100 ms instead.
     */
    private static final long ANIMATE_DURATION_MS = 250L;

    private Context context;
    /**
     * Checked by updateLocationDisplay to drop fixes while disabled; volatile so a change made on
     * one thread is visible to whichever thread delivers fixes.
     */
    private volatile boolean enabled = false;

    private MarkerOptions markerOptions;
    private Marker marker;
    private CircleOptions circleOptions;
    private Circle accuracyCircle;
    private ValueAnimator radiusAnimator;
    /**
     * Radius animation length in ms, copied from the style; 0 or less makes each radius change
     * apply at once.
     */
    private long animationDuration;
    private MyLocationStyle style;
    /**
     * Display mode from MyLocationStyle.getMyLocationType; setMode, moveCameraToLocation,
     * onCameraChange and onCompassHeadingChanged each branch on it to decide what moves: the
     * marker, the camera or nothing.
     */
    private int mode;
    private CompassManager compassManager;
    /**
     * Time of the last applied compass heading; headings arriving within 100 ms of it are ignored.
     */
    private long lastRotateTime;
    private LocationSource locationSource;

    // 当前位置
    private LatLng lastLatLng;
    /**
     * Clamped radius applied at the last fix, compared with the next radius to decide whether to
     * animate.
     */
    private float lastAccuracy;
    /**
     * Heading in degrees shared by the fix path and the compass path: in modes 0 to 3 each fix
     * overwrites it, in modes 4 to 6 the compass does.
     */
    private float bearing; // 朝向
    private boolean hasFirstFix = false;
    /**
     * Last raw fix; disabling keeps it, only reset clears it.
     */
    private Location lastLocation;
    private MapLocation lastMapLocation;

    private IMTMap map;

    @Deprecated
    public CustomMyLocation(@NonNull IMTMap mapProxy) {
        this.map = mapProxy;
    }

    @Deprecated
    public CustomMyLocation(@NonNull MTMap mapView) {
        this.map = mapView;
    }


    /**
     * Removes the overlays, deactivates the location source and clears all cached state
     */
    public void reset() {
        markerOptions = null;
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        circleOptions = null;
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
        radiusAnimator = null;
        // The camera listener is only registered while enabled, so it is removed only in that
        // case.
        if (enabled && map != null) {
            map.removeOnCameraChangeListener(this);
        }
        if (locationSource != null) {
            // Unlike disabling, reset also forgets the source, so a later enable activates none
            // until a source is assigned again.
            locationSource.deactivate();
            locationSource = null;
        }
        enabled = false;
        lastLatLng = null;
        lastAccuracy = 0;
        bearing = 0;
        lastLocation = null;
        lastMapLocation = null;
        locationListener = null;
        stopCompass();
        context = null;
    }

    /**
     * Drops the references to the marker and the accuracy circle without removing them
     */
    protected void clearOverlays() {
        // A later fix then adds new ones, because updateLocationDisplay adds whichever overlay is
        // null.
        accuracyCircle = null;
        marker = null;
    }


    /**
     * 定位开关
     *
     * @param enable
     * @param context
     */
    public void setLocationEnabled(boolean enable, Context context) {
        // A repeated call with the same value returns here, so its context is not stored either.
        if (enabled == enable) {
            return;
        }

        enabled = enable;
        // Kept for starting the compass and for screen-rotation lookups.
        this.context = context;

        updateActivation(enable);
    }

    /**
     * 设置定位样式
     *
     * @param myLocationStyle
     */
    public void setMyLocationStyle(MyLocationStyle myLocationStyle) {
        // A null style is stored as is, and the next fix then falls back to a default style.
        style = myLocationStyle;
        if (myLocationStyle == null) {
            return;
        }

        setMode(myLocationStyle.getMyLocationType());
        applyStyle(myLocationStyle);
    }

    /**
     * Restyles live overlays in place, or builds the options that updateLocationDisplay uses when
     * it first adds them.
     */
    private void applyStyle(MyLocationStyle myLocationStyle) {
        style = myLocationStyle;

        if (marker != null) {
            marker.setAnchor(myLocationStyle.getAnchorU(), myLocationStyle.getAnchorV());
            marker.setIcon(myLocationStyle.getMyLocationIcon());
            marker.setZIndex(myLocationStyle.getZIndex());
        } else {
            // Position and rotation are left out here and filled in when the marker is added on a
            // fix.
            markerOptions = new MarkerOptions()
                    .visible(true)
                    .level(2)
                    .zIndex(myLocationStyle.getZIndex())
                    .anchor(myLocationStyle.getAnchorU(), myLocationStyle.getAnchorV())
                    .icon(myLocationStyle.getMyLocationIcon())
                    .clickable(false)
                    .ignorePlacement(true);
        }

        if (accuracyCircle != null) {
            accuracyCircle.setFillColor(myLocationStyle.getRadiusFillColor());
            accuracyCircle.setStrokeColor(myLocationStyle.getStrokeColor());
            accuracyCircle.setStrokeWidth(myLocationStyle.getStrokeWidth());
            // The circle sits one z-index below the marker, truncated to int: a marker z-index of
            // 5.5 gives 4.
            accuracyCircle.setZIndex((int) (myLocationStyle.getZIndex() - 1));
            accuracyCircle.setVisible(myLocationStyle.isShowAccuracyCircle());
        } else {
            circleOptions = new CircleOptions()
                    .setVisible(myLocationStyle.isShowAccuracyCircle())
                    .setLevel(2)
                    .setZIndex((int) (myLocationStyle.getZIndex() - 1))
                    .setFillColor(myLocationStyle.getRadiusFillColor())
                    .setStrokeColor(myLocationStyle.getStrokeColor())
                    .setStrokeWidth(myLocationStyle.getStrokeWidth());
            // The duration is read from the style only while no circle exists, so a style applied
            // after the circle is added keeps the earlier duration.
            animationDuration = myLocationStyle.getRadiusAnimationDuration();
        }
    }

    /**
     * Synchronized with moveCameraToLocation so a mode change and a fix's camera handling do not
     * interleave. An unchanged mode returns at once; otherwise any running compass is stopped
     * first, so that only modes 4, 5 and 6 can leave one running. The mode-specific marker or
     * camera adjustment follows.
     */
    private synchronized void setMode(int newMode) {
        if (mode == newMode) {
            return;
        }

        stopCompass();

        switch (newMode) {
            case 2:
                if (marker != null) {
                    marker.setRotateAngle(0.0f);
                }
                break;
            case 3:
                if (marker != null) {
                    marker.setRotateAngle(0.0f);
                }
                if (map != null && lastLatLng != null) {
                    // Resets camera tilt and bearing to 0 around the last fix, keeping the zoom.
                    CameraPosition pos = new CameraPosition(lastLatLng, map.getZoomLevel(), 0f, 0.0f);
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                }
                break;
            case 4:
            case 5:
                if (marker != null) {
                    // The compass is started here only when a marker already exists.
                    startCompass(context);
                    updateMarkerRotation(bearing);
                }
                break;
            case 6:
                if (map != null && lastLatLng != null) {
                    startCompass(context);
                    // Turns the camera to the compass-derived bearing with tilt 0; the marker
                    // stays unrotated because the map itself turns.
                    CameraPosition pos = new CameraPosition(lastLatLng, map.getZoomLevel(), 0f, bearing);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
                }
                if (marker != null) {
                    marker.setRotateAngle(0.0f);
                }
                break;
            default:
                break;
        }

        // Stored even when the branch above skipped its work for lack of a marker or a fix.
        mode = newMode;
    }

    /**
     * Maps Display.getRotation values Surface.ROTATION_0 to ROTATION_270 onto 0, 90, 180 and -90
     * degrees; a null context, a missing WindowManager or any exception yields 0.
     */
    private static int getScreenRotationDegrees(Context ctx) {
        int degrees = 0;
        try {
            if (ctx != null) {
                WindowManager mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                if (null != mWindowManager) {
                    switch (mWindowManager.getDefaultDisplay().getRotation()) {
                        case 0:
                            break;
                        case 1:
                            degrees = 90;
                            break;
                        case 2:
                            degrees = 180;
                            break;
                        case 3:
                            degrees = -90;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * Runs at the end of every accepted fix. Modes 0 to 3 copy the fix bearing: 0 rotates the
     * marker and recenters the camera, 1 only rotates the marker, 2 only records the bearing, 3
     * moves the camera to the fix with tilt 0 and the normalized fix bearing. Mode 4 only
     * recenters, mode 6 animates to the fix keeping tilt and the compass bearing, and any other
     * mode leaves the camera alone.
     */
    private synchronized void moveCameraToLocation(MapLocation location, LatLng loc) {
        if (location == null || loc == null) {
            return;
        }

        switch (mode) {
            case 0:
                bearing = location.getBearing();
                updateMarkerRotation(bearing);

                if (map != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(loc));
                }
                break;
            case 1:
                bearing = location.getBearing();
                updateMarkerRotation(bearing);
                break;
            case 2:
                bearing = location.getBearing();
                break;
            case 3:
                bearing = location.getBearing();
                if (map != null) {
                    CameraPosition pos = new CameraPosition(loc, map.getZoomLevel(), 0f, Utils.normalizeAngle(location.getBearing()));
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                }
                break;
            case 4:
                if (map != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(loc));
                }
                break;
            case 6:
                if (map != null) {
                    CameraPosition cameraPosition = map.getCameraPosition();
                    // Keeps the user's current tilt, using 0 when the map reports no camera
                    // position.
                    float currentTilt = cameraPosition != null ? cameraPosition.tilt : 0f;
                    CameraPosition pos = new CameraPosition(loc, map.getZoomLevel(), currentTilt, bearing);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(pos), ANIMATE_DURATION_MS, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates and starts a compass at most once; it runs until stopCompass, and a null context
     * leaves it off.
     */
    private void startCompass(Context ctx) {
        if (ctx == null) {
            return;
        }
        if (compassManager == null) {
            compassManager = new CompassManager(ctx, null, this); // the compass takes the key its sensors are asked under (none here)
            compassManager.start();
        }
    }

    /**
     * Raw fixes are wrapped so they share the MapLocation display path. They are forwarded only to
     * a listener that is not an OnUserLocationChangedListener, so each listener gets one kind of
     * callback.
     */
    private void handleRawLocation(Location location) {
        lastLocation = location;
        updateLocationDisplay(new LocationWrapper(location));
        if (locationListener != null) {
            if (!(locationListener instanceof LocationSource.OnUserLocationChangedListener)) {
                locationListener.onLocationChanged(location);
            }
        }
    }

    /**
     * MapLocation fixes are forwarded only to an OnUserLocationChangedListener.
     */
    private void handleMapLocation(MapLocation location) {
        lastMapLocation = location;
        updateLocationDisplay(location);
        if (locationListener != null) {
            if (locationListener instanceof LocationSource.OnUserLocationChangedListener) {
                ((LocationSource.OnUserLocationChangedListener) locationListener).onUserLocationChanged(location);
            }
        }
    }

    // 旋转marker
    private void updateMarkerRotation(float bearing) {
        // 旋转图标
        CameraPosition cameraPosition = map.getCameraPosition();
        // Without a camera position the marker keeps its previous angle.
        if (cameraPosition == null) {
            return;
        }

        float cameraBearing = cameraPosition.bearing;
        // Makes the heading relative to the camera and wraps it into [0, 360): heading 30 with
        // camera 90 gives (30 + 270) % 360 = 300, and heading -180 with camera 270 gives -90,
        // which the +360 wrap turns into 270.
        float markerRotation = ((bearing + (360 - cameraBearing)) % 360 + 360) % 360;

        if (marker != null) {
            marker.setRotateAngle(markerRotation);
        }
    }

    private void stopCompass() {
        if (compassManager != null) {
            compassManager.stop();
            // Dropping the instance lets startCompass create a fresh one later.
            compassManager = null;
        }
    }

    // 开启/关闭定位
    private void updateActivation(boolean activate) {
        // The camera listener is added on every enable; the compass and the source start only when
        // a location source is set.
        if (activate) {
            map.addOnCameraChangeListener(this);
            if (locationSource != null) {
                if (mode == 4 ||
                        mode == 5 ||
                        mode == 6) {
                    // These modes take their bearing from the compass, so it starts together with
                    // the source.
                    startCompass(context);
                }

                // The adapter holds this object weakly, so the source does not keep it reachable.
                locationSource.activate(new CustomLocationChangedListener(this));

            }
        } else {
            // Disabling removes the overlays, so the first fix after the next enable adds fresh
            // ones.
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            if (accuracyCircle != null) {
                accuracyCircle.remove();
                accuracyCircle = null;
            }

            if (locationSource != null) {
                // The source is deactivated but kept, so a later enable activates it again;
                // lastLocation and lastMapLocation are also kept.
                locationSource.deactivate();
            }

            stopCompass();
            map.removeOnCameraChangeListener(this);
            lastLatLng = null;
            lastAccuracy = 0.0f;
            bearing = 0.0f;
        }
    }

    /**
     * Drops the fix when disabled, when it is null or when there is no map.
     */
    private void updateLocationDisplay(MapLocation location) {
        if (!enabled) {
            return;
        }
        if (location == null) {
            return;
        }

        if (map == null) {
            return;
        }

        // Missing options or style trigger a default MyLocationStyle, which replaces any stored
        // style.
        if (markerOptions == null || circleOptions == null || style == null) {
            setMyLocationStyle(new MyLocationStyle());
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.reportEvent(this.getClass(), "updateLocation", 4001,
                latLng, "LatLng=" + latLng);

        // 定位精度
        float accuracy = location.getAccuracy();
        // 半径不超过样式设置的上限
        if (style.getMaxAccuracyRadius() > 1.0F) {
            // A maximum of 1 or less means no clamp; otherwise accuracy 120 with a maximum of 50
            // draws radius 50.
            accuracy = Math.min(accuracy, style.getMaxAccuracyRadius());
        }

        // Both overlays exist only after an earlier fix. Both are moved, and the radius animates
        // from the circle's current radius when animation is on and the clamped accuracy differs
        // from the last one by more than 1e-6.
        if (accuracyCircle != null && this.marker != null) {
            this.marker.setPosition(latLng);
            accuracyCircle.setCenter(latLng);
            if (animationDuration > 0 && Math.abs(accuracy - lastAccuracy) > 1e-06) {
                if (this.radiusAnimator != null) {
                    // Cancelling the running animation lets the new one start from the radius
                    // reached so far.
                    this.radiusAnimator.cancel();
                }
                radiusAnimator = ValueAnimator.ofFloat((float) accuracyCircle.getRadius(), accuracy);
                radiusAnimator.setDuration(this.animationDuration);
                radiusAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (accuracyCircle != null) {
                            accuracyCircle.setRadius(((Float) animation.getAnimatedValue()).floatValue());
                        }
                    }
                });
                radiusAnimator.start();
            } else {
                accuracyCircle.setRadius(accuracy);
            }
        } else {
            // If either overlay is missing, only the missing one is added from its options with
            // the current position, radius and bearing; an existing one is not moved on this fix.
            if (accuracyCircle == null) {
                circleOptions.setRadius(accuracy);
                circleOptions.setCenter(latLng);
                this.accuracyCircle = map.addCircle(circleOptions);
            }

            if (marker == null) {
                markerOptions.rotateAngle(bearing);
                markerOptions.position(latLng);
                this.marker = map.addMarker(markerOptions);
                if (this.marker != null) {
                    this.marker.setClickable(false);
                    this.marker.setAllowOverlap(true);
                    this.marker.setIgnorePlacement(true);
                }
            }
        }

        // Camera handling runs before lastLatLng is updated, so until this point setMode and the
        // compass path still use the previous fix.
        moveCameraToLocation(location, latLng);
        lastLatLng = latLng;
        lastAccuracy = accuracy;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Modes 2, 3 and 6 keep the marker unrotated; in the other modes each camera move
        // re-rotates it against the new camera bearing.
        if (mode != 2 &&
                mode != 3 &&
                mode != 6) {
            updateMarkerRotation(bearing);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mode != 2 &&
                mode != 3 &&
                mode != 6) {
            updateMarkerRotation(bearing);
        }
    }

    @Override
    public void onCompassHeadingChanged(float azimuth) {
        try {
            final long currentTime = System.currentTimeMillis();
            // Headings arriving within 100 ms of the last applied one are ignored.
            if (currentTime - lastRotateTime < 100L) {
                return;
            } else {
                float rotate = 0;
                // Adds the screen rotation and folds the result into [-180, 180]: azimuth 200 on
                // an unrotated screen gives -160, azimuth 300 with a 90 degree rotation gives 390
                // % 360 = 30.
                rotate = (azimuth + getScreenRotationDegrees(context)) % 360;
                if (rotate > 180) {
                    rotate = rotate - 360;
                } else if (rotate < -180) {
                    rotate = rotate + 360;
                }

                // Changes under 3 degrees are ignored and do not restart the 100 ms window.
                if (!(Math.abs(bearing - rotate) >= 3.0f)) {
                    return;
                }

                bearing = Float.isNaN(rotate) ? 0.0F : rotate;
                // Modes 4 and 5 rotate the marker; mode 6 turns the camera over 100 ms with tilt 0
                // around the last fix.
                if (mode == 4 ||
                        mode == 5) {
                    updateMarkerRotation(bearing);
                } else if (mode == 6) {
                    if (map != null && lastLatLng != null) {
                        CameraPosition pos = new CameraPosition(lastLatLng, map.getZoomLevel(), 0f, bearing);
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 100L, null);
                    }
                }
                lastRotateTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompassAccuracyChanged(int accuracy) {
        // empty impl
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public MapLocation getLastMapLocation() {
        return lastMapLocation;
    }

    public Circle getAccuracyCircle() {
        return accuracyCircle;
    }

    public Marker getMarker() {
        return marker;
    }

    public MyLocationStyle getStyle() {
        return style;
    }


    /**
     * Receives each fix after it is drawn; its type decides which callback it gets.
     */
    private LocationSource.OnLocationChangedListener locationListener;

    public void setLocationListener(LocationSource.OnLocationChangedListener listener) {
        this.locationListener = listener;
    }

    /**
     * Adapter handed to the LocationSource; it holds this object weakly, so callbacks after
     * collection are dropped.
     */
    private static class CustomLocationChangedListener
            implements LocationSource.OnUserLocationChangedListener {

        private WeakReference<CustomMyLocation> mapRef;


        public CustomLocationChangedListener(CustomMyLocation map) {
            this.mapRef = new WeakReference<>(map);
        }

        @Override
        public void onUserLocationChanged(MapLocation userLocation) {
            CustomMyLocation map = mapRef.get();
            if (map != null) {
                map.handleMapLocation(userLocation);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            CustomMyLocation map = mapRef.get();
            if (map != null) {
                map.handleRawLocation(location);
            }
        }
    }

    /**
     * Adapts an android.location.Location to MapLocation by delegating each getter, so raw fixes
     * use the same display path.
     */
    public static final class LocationWrapper implements MapLocation {

        private Location location;

        public LocationWrapper(@NonNull Location location) {
            this.location = location;
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public double getAltitude() {
            return location.getAltitude();
        }

        @Override
        public float getBearing() {
            return location.getBearing();
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public float getSpeed() {
            return location.getSpeed();
        }
    }
}
