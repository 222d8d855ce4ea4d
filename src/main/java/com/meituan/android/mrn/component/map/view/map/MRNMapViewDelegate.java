/*
 * Set up entirely in its constructor. Each option is applied to the map only when present, then
 * the provider's location source and custom style for this bridge are applied. Listeners are
 * registered that turn map loading and camera movement into React events tagged with the view's
 * id. The bridge id, texture flag, display config and start time are kept only for getReportExtra.
 */
package com.meituan.android.mrn.component.map.view.map;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects an MRN map view with JS: applies the initial options, the app's location source and
 * custom style, and sends the load and camera-change events to JS.
 */
public class MRNMapViewDelegate<T extends AbstractMapView> {

    private final String bridgeId;
    private final T mapView;
    private final ThemedReactContext context;
    private final ConvertUtil.MapDisplayConfig displayConfig;
    private final long startTime;
    private final boolean isTexture;

    public MRNMapViewDelegate(String bridgeId, T mapView, ThemedReactContext context, MRNMapExtraProvider extraDataProvider,
            ConvertUtil.MapDisplayConfig displayConfig, long startTime, boolean isTexture, MRNMapViewOptions options) {
        this.bridgeId = bridgeId;
        this.mapView = mapView;
        this.context = context;
        this.displayConfig = displayConfig;
        this.startTime = startTime;
        this.isTexture = isTexture;
        MTMap map = mapView.getMap();
        if (options != null) {
            if (options.getCameraPosition() != null) {
                // The options apply in a fixed order: camera, zoom mode, then style name.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(options.getCameraPosition()));
            }
            if (options.getZoomMode() != null) {
                map.setZoomMode(options.getZoomMode());
            }
            if (options.getStyleName() != null) {
                map.setMapStyle(options.getStyleName());
            }
        }
        if (extraDataProvider != null) {
            LocationSource locationSource = extraDataProvider.getLocationSource(bridgeId);
            if (locationSource != null) {
                map.setLocationSource(locationSource);
            }
            // Called even when no location source is found, and after the options' style name.
            extraDataProvider.updateCustomMapStyle(bridgeId, context, map);
        }
        map.setOnMapLoadedListener(new MTMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                dispatch(new MapReactEvents.MapLoadedReactEvent(MRNMapViewDelegate.this.mapView.getId()));
            }
        });
        map.addOnCameraChangeListener(new MTMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The continuous flag is true while the camera moves and false once it stops.
                dispatchCameraChange(cameraPosition, true);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                dispatchCameraChange(cameraPosition, false);
            }
        });
    }

    public T getMapView() {
        return mapView;
    }

    private void dispatchCameraChange(CameraPosition position, boolean continuous) {
        // Positions without a target are dropped, so JS gets no camera-change event for them.
        if (position == null || position.target == null) {
            return;
        }
        dispatch(new MapReactEvents.MapChangeReactEvent(mapView.getId(), position.target, position.zoom, continuous));
    }

    private void dispatch(Event event) {
        // Without an active catalyst instance no lookup is made; the event is dropped when no
        // dispatcher is found.
        EventDispatcher dispatcher = context.hasActiveCatalystInstance()
                ? UIManagerHelper.getEventDispatcherForReactTag(context, mapView.getId()) : null;
        if (dispatcher != null) {
            dispatcher.dispatchEvent(event);
        }
    }

    /** Values sent along with this view's performance reports. */
    public Map<String, Object> getReportExtra() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("bridgeId", bridgeId);
        extra.put("texture", isTexture);
        // String.valueOf turns a null config into "null" rather than failing.
        extra.put("display", String.valueOf(displayConfig));
        extra.put("startTime", startTime);
        return extra;
    }
}
