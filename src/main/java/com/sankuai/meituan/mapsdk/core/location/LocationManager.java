/*
 * Drives the user-location display by turning location fixes and compass headings into
 * LocationLayer position, rotation and accuracy updates, and can move the camera as well. Fixes
 * arrive through onLocationChanged or onUserLocationChanged, usually from a LocationSource that
 * showLocationLayer activates with this object as its listener. Each fix is then handled according
 * to the trackingMode bitmask derived from MyLocationStyle. Headings come from CompassManager when
 * the compass bit is set, and otherwise from the fix's own bearing. setLocationEnabled(true) must
 * come first, because fixes received while disabled are dropped.
 */
package com.sankuai.meituan.mapsdk.core.location;

import android.animation.ValueAnimator;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatDelegate;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.CustomMyLocation;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.business.CompassListener;
import com.sankuai.meituan.mapsdk.maps.business.CompassManager;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapLocation;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：定位管理器
 */
public class LocationManager implements CompassListener, LocationSource.OnUserLocationChangedListener {


    /**
     * Tracking bits combined in trackingMode, each tested by masking one bit. For example,
     * DEFAULT_TRACKING_FLAGS is 0b0010|0b0100|0b1000 = 14, meaning follow, recenter and rotate
     * marker.
     */
    public static final int FLAG_ONCE = 0x01;
    public static final int FLAG_FIX = 0b0001;
    public static final int FLAG_FOLLOW = 0b0010;
    public static final int FLAG_RECENTER = 0b0100;
    public static final int FLAG_ROTATE_MARKER = 0b1000;
    public static final int FLAG_ROTATE_CAMERA = 0b10000;
    public static final int FLAG_COMPASS = 0b100000;
    public static final int DEFAULT_TRACKING_FLAGS = FLAG_FOLLOW | FLAG_RECENTER | FLAG_ROTATE_MARKER;
    public static final int DEFAULT_INTERVAL_MS = 500;
    /**
     * One duration shared by recentering and by bearing animations, so both camera moves take the
     * same time.
     */
    public static final int CAMERA_MOVE_DURATION_MS = 250;
    public final LayerManager layerManager;
    /**
     * Bitmask of FLAG_* bits. It starts at the default and is replaced by toTrackingFlags whenever
     * setLocationStyle receives a non-null style.
     */
    public int trackingMode = DEFAULT_TRACKING_FLAGS;
    public boolean enabled = false;
    public LocationLayer locationLayer;
    public MyLocationStyle locationStyle;
    public CompassManager compassManager;
    /**
     * Raw fix, stored only by onLocationChanged. Plain OnLocationChangedListener callbacks receive
     * this value rather than the MapLocation.
     */
    public Location lastLocation;
    public ValueAnimator animator;
    public MapImpl map;
    /**
     * Last position actually written to the layer by updateLayerPosition. recenterCamera targets
     * this value, not lastMapLocation.
     */
    public LatLng lastLatLng;
    /**
     * Most recent fix accepted while enabled. It is kept even when isReady fails, so
     * showLocationLayer and setLocationStyle can replay it.
     */
    public MapLocation lastMapLocation;
    /**
     * Last heading applied. Marker rotation (updateBearing) and camera rotation (animateCameraTo)
     * both share it, and it is pushed to the icon again when the layer is shown.
     */
    public float bearing;
    public LocationSource locationSource;
    public LocationSource.OnLocationChangedListener locationChangedListener;
    public MTMap.OnLocationIconClickListener iconClickListener;

    public LocationManager(LayerManager layerManager, @NonNull MapImpl impl) {
        this.layerManager = layerManager;
        // Starts with a default style and the default tracking flags. The compass is created below
        // but only started by setCompassEnabled.
        locationStyle = new MyLocationStyle();
        map = impl;
        compassManager = new CompassManager(impl.getMapView().getContext(), impl.getConfigKey(), this); // the compass takes the key its sensors are asked under
        // Turns on AppCompat vector-from-resources support, which is a static switch that affects
        // the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public MyLocationStyle getLocationStyle() {
        return locationStyle;
    }


    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public MapLocation getLastMapLocation() {
        return lastMapLocation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds the layer on first show and applies the current style. It then replays
     * lastMapLocation, which is ignored if null, before activating the source and, if the compass
     * bit is set, the compass. With marker rotation on, the stored bearing is written back so a
     * reshown icon keeps its last heading.
     */
    private void showLocationLayer() {
        if (locationLayer == null) {
            locationLayer = new LocationLayer(layerManager, map);
            locationLayer.setVisible(true);
        }
        locationLayer.applyStyle(this.locationStyle);
        onUserLocationChanged(lastMapLocation);
        setSourceActive(true);
        setCompassEnabled(true);

        if ((trackingMode & FLAG_ROTATE_MARKER) == FLAG_ROTATE_MARKER) {
            locationLayer.iconLayer.setFloatProperty(4046, bearing);
            locationLayer.iconLayer.setIntProperty(4041, 0);
        }
    }

    /**
     * Drops the layer so the next show builds a fresh one, and stops the source and compass. The
     * enabled flag is left as it is, which is what lets resume rebuild after destroy.
     */
    private void hideLocationLayer() {
        if (locationLayer != null) {
            locationLayer.remove();
            locationLayer = null;
        }
        setSourceActive(false);
        setCompassEnabled(false);
        cancelAnimator();
    }

    @Override
    public void onCompassAccuracyChanged(int accuracy) {
    }

    /**
     * Reports a change only when the absolute values differ by more than 1 degree. A bearing going
     * from 10 to 10.8 is ignored, while 10 to 11.5 is applied.
     */
    private boolean isBearingChanged(float heading) {
        if (Math.abs((double) (Math.abs(heading) - Math.abs(bearing))) > 1.0)
            return true;
        return false;
    }

    /**
     * Writes the opposite values to properties 4046 and 4041 from those updateBearing writes. It
     * runs whenever marker rotation is turned off.
     */
    private void restoreBearingState() {
        if (locationLayer != null) {
            locationLayer.iconLayer.setIntProperty(4046, 0);
            locationLayer.iconLayer.setIntProperty(4041, 1);
        }
    }

    /**
     * 更改 CameraPosition 的 bearing 角度
     *
     * @param newBearing float
     * @param recenter boolean
     */
    private void animateCameraTo(float newBearing, boolean recenter) {
        // With marker rotation off, the icon's rotation properties are reset before the camera
        // turns.
        if ((trackingMode & FLAG_ROTATE_MARKER) != FLAG_ROTATE_MARKER) {
            restoreBearingState();
        }
        CameraPosition cameraPosition = map.getCameraController().getCameraPosition();
        if (cameraPosition == null || cameraPosition.target == null) {
            return;
        }
        LatLng target;
        // Without recenter, or before any fix, the camera rotates in place around its current
        // center. Otherwise it also pans to the last fix.
        if (!recenter || lastMapLocation == null) {
            target = map.getCameraController().getCenter();
        } else {
            target = new LatLng(lastMapLocation.getLatitude(), lastMapLocation.getLongitude());
        }

        // Skips the animation when the target is unchanged and the bearings differ by under 1
        // degree, e.g. camera at 45.0 and newBearing 45.6. In that case the bearing field is not
        // updated either.
        if (cameraPosition.target.equals(target) &&
                (Math.abs(Math.abs(cameraPosition.bearing) - Math.abs(newBearing))) < 1.0f) {
            return;
        }
        // 角度变化更新camera
        map.getCameraController().animateTo(new CameraPosition(target, cameraPosition.zoom, cameraPosition.tilt, newBearing), CAMERA_MOVE_DURATION_MS);
        // Recorded after the animation starts, so later calls to isBearingChanged and
        // showLocationLayer compare against the camera's new heading.
        bearing = newBearing;
    }

    /**
     * Rotates the icon to newBearing unless the change is 1 degree or less. The field is updated
     * even without a layer, so the next showLocationLayer applies it.
     */
    private void updateBearing(float newBearing) {
        if (!isBearingChanged(newBearing)) {
            return;
        }
        if (locationLayer != null) {
            locationLayer.iconLayer.setFloatProperty(4046, newBearing);
            locationLayer.iconLayer.setIntProperty(4041, 0);
        }
        bearing = newBearing;
    }

    private void updateAccuracy(MapLocation mapLocation) {
        if (mapLocation == null) {
            return;
        }
        float accuracy = mapLocation.getAccuracy();
        // A maximum radius of 1 or less means no cap. With a maximum of 50, an accuracy of 80 is
        // drawn as 50.
        if (locationStyle.getMaxAccuracyRadius() > 1.0f) {
            accuracy = Math.min(accuracy, locationStyle.getMaxAccuracyRadius());
        }

        if (locationLayer != null) {
            locationLayer.accuracyLayer.setFloatProperty(5000, accuracy);
        }
    }

    /**
     * 根据设置打开和关闭指南针
     *
     * @param enable boolean
     */
    private void setCompassEnabled(boolean enable) {
        // The compass runs only when this is called with true and the compass bit is set; every
        // other call stops it. Dropping the bit through setLocationStyle therefore stops it at
        // once.
        if (enable && ((trackingMode & FLAG_COMPASS) == FLAG_COMPASS)) {
            compassManager.start();
        } else {
            compassManager.stop();
        }
    }

    /**
     * 更新LocationLayer位置
     *
     * @param mapLocation MapLocation
     */
    private void updateLayerPosition(MapLocation mapLocation) {
        // Does nothing while disabled or before the layer exists. The icon moves only if nothing
        // was drawn yet or either coordinate changed by more than 1e-6 degrees, which avoids layer
        // updates for repeated identical fixes.
        if (enabled && (mapLocation != null) && locationLayer != null) {
            LatLng latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            if (lastLatLng == null || locationLayer.getPosition() == null ||
                    Math.abs(latLng.latitude - locationLayer.getPosition().latitude) > 1e-6 ||
                    Math.abs(latLng.longitude - locationLayer.getPosition().longitude) > 1e-6) {
                locationLayer.setPosition(latLng);
                lastLatLng = latLng;
            }
        }
    }

    /**
     * The source gets this object as its listener, so its fixes come back through
     * onLocationChanged or onUserLocationChanged. With no source set, nothing happens.
     */
    private void setSourceActive(boolean active) {
        if (locationSource != null) {
            if (active) {
                locationSource.activate(this);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setLocationStyle(MyLocationStyle myLocationStyle) {
        // A null style is ignored. The flags below are recomputed even while disabled, so a new
        // mode takes effect on the next enable. The remaining steps run only while the layer is
        // showing.
        if (myLocationStyle == null) {
            return;
        }
        this.locationStyle = myLocationStyle;
        this.trackingMode = LocationManager.toTrackingFlags(locationStyle.getMyLocationType());
        if (!enabled || locationLayer == null) {
            return;
        }
        // 刷新样式
        locationLayer.applyStyle(locationStyle);
        Map<String, Object> params = new HashMap<>();
        params.put("location_type", myLocationStyle.getMyLocationType());
        LogUtil.reportEvent("mtmapsdk_set_usertrackingmode", params);

        boolean compassEnable = (trackingMode & FLAG_COMPASS) == FLAG_COMPASS;
        setCompassEnabled(compassEnable);

        if ((trackingMode & FLAG_ROTATE_MARKER) != FLAG_ROTATE_MARKER) {
            restoreBearingState();
        }

        // With camera rotation off, the camera turns back to bearing 0, recentering only if that
        // bit is set. For example, switching from type 3 to type 1 unrotates the map around its
        // current center.
        if ((trackingMode & FLAG_ROTATE_CAMERA) != FLAG_ROTATE_CAMERA) {
            animateCameraTo(0, ((trackingMode & FLAG_RECENTER) == FLAG_RECENTER));
        }

        // 根据最新的模式切换显示样式
        onUserLocationChanged(lastMapLocation);
    }

    private boolean isReady() {
        return isEnabled() && locationStyle != null;
    }


    @Override
    public void onCompassHeadingChanged(float heading) {
        // Marker rotation takes precedence over camera rotation. If neither bit is set, headings
        // are ignored.
        if (isReady()) {
            if ((trackingMode & FLAG_ROTATE_MARKER) == FLAG_ROTATE_MARKER) {
                updateBearing(heading);
            } else if ((trackingMode & FLAG_ROTATE_CAMERA) == FLAG_ROTATE_CAMERA) {
                animateCameraTo(heading, ((trackingMode & FLAG_RECENTER) == FLAG_RECENTER));
            }
        }
    }

    @Override
    public void onUserLocationChanged(MapLocation location) {
		if (!enabled || location == null) {
			return;
		}
        // Stored before the isReady check so the fix can be replayed later. After the enabled
        // check, isReady only adds the non-null style test.
        lastMapLocation = location;
        if (!isReady()) {
            return;
        }
        
        LatLng update = new LatLng(location.getLatitude(), location.getLongitude());
        map.recordMethodCall(LocationManager.class, "onLocationChanged",
                4001, update, "LatLng=" + update);

        // 根据最新的位置更新LocationLayer
        if ((trackingMode & FLAG_ONCE) == FLAG_ONCE) {
            // With the once bit, the source is deactivated after the first fix, so the icon stays
            // at that point. Otherwise the icon moves only if the follow bit is set.
            updateLayerPosition(lastMapLocation);
            setSourceActive(false);
        } else if ((trackingMode & FLAG_FOLLOW) == FLAG_FOLLOW) {
            updateLayerPosition(lastMapLocation);
        }
        // 将最新位置放到中心
        if ((trackingMode & FLAG_RECENTER) == FLAG_RECENTER) {
            // Runs after the position update, so recenterCamera uses the lastLatLng just written.
            // Without the follow or once bit, lastLatLng is not refreshed by this fix.
            recenterCamera();
        }
        // 如果指南针没打开，则使用定位数据中的角度来显示icon的方向
        if ((trackingMode & FLAG_COMPASS) != FLAG_COMPASS) {
            // The fix's own bearing stands in for a compass heading, so types 1 and 3, which lack
            // the compass bit, still rotate the marker or the camera.
            onCompassHeadingChanged(lastMapLocation.getBearing());
        }
        updateAccuracy(lastMapLocation);

        // 回调更新监听器
        if (locationChangedListener != null) {
            // Listeners that also implement OnUserLocationChangedListener get the full
            // MapLocation. Others get lastLocation, which only onLocationChanged sets.
            if (locationChangedListener instanceof LocationSource.OnUserLocationChangedListener) {
                LocationSource.OnUserLocationChangedListener listener =
                        (LocationSource.OnUserLocationChangedListener) locationChangedListener;
                listener.onUserLocationChanged(lastMapLocation);
            } else {
                locationChangedListener.onLocationChanged(lastLocation);
            }
        }
    }

    /**
     * 将相机移动到定位点位置
     */
    public void recenterCamera() {
        // Pans without changing zoom, tilt or bearing, and only when a position has been drawn and
        // the camera is not already on it.
        CameraPosition cameraPosition = map.getCameraController().getCameraPosition();
        if (cameraPosition == null) {
            return;
        }
        LatLng latLng = cameraPosition.target;
        if (lastLatLng == null || latLng.equals(lastLatLng)) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(lastLatLng), CAMERA_MOVE_DURATION_MS, null);
    }

    /**
     * 处理对定位点的点击事件
     *
     * @param source 点击的图层ID
     * @return boolean 事件是否被处理了
     */
    public boolean handleIconClick(String source) {
        // Returns false so the click can be handled elsewhere, unless locating is on, a listener
        // is set and the clicked source matches the layer ID.
        if (!enabled || iconClickListener == null || locationLayer == null) {
            return false;
        }
        // 根据图层ID判断事件的处理
        String locationSource = locationLayer.getLayerId();
        if (!TextUtils.equals(source, locationSource)) {
            return false;
        }
        iconClickListener.onLocationIconClick();
        return true;
    }

    public void reset() {
        // Clears only these three fields. The layer, the compass and any activated source are not
        // touched here.
        locationSource = null;
        iconClickListener = null;
        enabled = false;
    }

    public void resume() {
        // 非定位无效
        if ((enabled && (locationLayer == null))) {
            showLocationLayer();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!enabled || location == null) {
            return;
        }
        // Stored before wrapping so lastLocation and lastMapLocation describe the same fix.
        lastLocation = location;
        onUserLocationChanged(new CustomMyLocation.LocationWrapper(location));
    }

    @RequiresPermission(anyOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public void setLocationEnabled(boolean enable) {
        // A repeated call with the same value returns here, so this method never activates a
        // source twice in a row.
        if (this.enabled == enable) {
            return;
        }
        this.enabled = enable;

        if (!enabled) {
            hideLocationLayer();
            LogUtil.reportEvent("mtmapsdk_delegate_didstoplocatinguser", null);
        } else {
            showLocationLayer();
            LogUtil.reportEvent("mtmapsdk_delegate_willstartlocatinguser", null);
        }
    }

    public void setLocationSource(LocationSource locationSource) {
        // While disabled, the source is only stored, and setLocationEnabled(true) activates it
        // later through showLocationLayer.
        if (!enabled) {
            this.locationSource = locationSource;
            return;
        }

        // A null source hides the layer. A non-null one is activated through showLocationLayer,
        // after the previous source is deactivated.
        if (locationSource == null) {
            hideLocationLayer();
        } else {
            setSourceActive(false);
        }
        this.locationSource = locationSource;
        if (locationSource != null) {
            showLocationLayer();
        }
    }

    public void setLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        this.locationChangedListener = listener;
        if (listener == null) {
            return;
        }
        // A newly set listener gets lastLocation right away. A history of MapLocation fixes alone
        // is not replayed here.
        if (lastLocation != null) {
            locationChangedListener.onLocationChanged(lastLocation);
        }
    }

    public void setIconClickListener(
            MTMap.OnLocationIconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    /**
     * Maps a MyLocationStyle type to flag bits. For example, type 4 gives 2|4|8|32 = 46, and any
     * value outside 1 to 6 falls back to 14.
     */
    public static int toTrackingFlags(int trackingMode) {
        int trackingFlags;
        switch (trackingMode) {
            case 1:
                trackingFlags = FLAG_FOLLOW | FLAG_ROTATE_MARKER;
                break;
            case 2:
                trackingFlags = FLAG_FOLLOW;
                break;
            case 3:
                trackingFlags = FLAG_FOLLOW | FLAG_RECENTER | FLAG_ROTATE_CAMERA;
                break;
            case 4:
                trackingFlags = FLAG_FOLLOW | FLAG_RECENTER | FLAG_ROTATE_MARKER | FLAG_COMPASS;
                break;

            case 5:
                trackingFlags = FLAG_FOLLOW | FLAG_ROTATE_MARKER | FLAG_COMPASS;
                break;
            case 6:
                trackingFlags = FLAG_FOLLOW | FLAG_RECENTER | FLAG_ROTATE_CAMERA | FLAG_COMPASS;
                break;
            default:
                trackingFlags = DEFAULT_TRACKING_FLAGS;
                break;
        }

        return trackingFlags;
    }

    public void destroy() {
        // Leaves enabled unchanged, so a later resume can show the layer again.
        hideLocationLayer();
    }
}
