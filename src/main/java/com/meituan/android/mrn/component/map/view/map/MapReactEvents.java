/*
 * Defines the events the map sends to JavaScript. Each one carries a view tag and an event name,
 * and the React event emitter delivers it through receiveEvent. The base class sends an empty map,
 * so load and ready events carry no data. The change event builds a nested camera payload, and the
 * two press events send a map that the caller has already built.
 */
package com.meituan.android.mrn.component.map.view.map;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * @Description RN向下层注册的EVENT
 */
public interface MapReactEvents {

    /**
     * The self-referencing type parameter matches Event<T>, so each subclass is typed as itself.
     */
    abstract class AbstractReactEvent<T extends AbstractReactEvent> extends Event<T> {
        protected String eventName;

        public AbstractReactEvent(int viewTag, String eventName) {
            super(viewTag);
            this.eventName = eventName;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // Events that do not override dispatch always send an empty map.
            WritableMap params = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }

        @Override
        public String getEventName() {
            return this.eventName;
        }
    }

    /**
     * 1、地图首屏渲染,在加载后回调该方法
     */
    class MapLoadedReactEvent extends AbstractReactEvent<MapLoadedReactEvent> {

        /**
         * The JavaScript side must listen for this exact string, since it is passed as the event
         * name.
         */
        public static final String EVENT_NAME = "on_map_loaded";

        public MapLoadedReactEvent(int viewTag) {
            super(viewTag, EVENT_NAME);
        }
    }

    /**
     * 2、地图准备就绪
     */
    class MapReadyReactEvent extends AbstractReactEvent<MapReadyReactEvent> {

        public static final String EVENT_NAME = "onMapReady";

        public MapReadyReactEvent(int viewTag) {
            super(viewTag, EVENT_NAME);
        }
    }

    /**
     * 3、地图拖动、缩放事件
     */
    class MapChangeReactEvent extends AbstractReactEvent<MapChangeReactEvent> {
        public static final String EVENT_NAME = "onChange";
        private LatLng center;
        private float zoom;
        /**
         * True when the camera change is still in progress rather than finished, as reported by
         * the caller.
         */
        private boolean continuous;

        public MapChangeReactEvent(int viewTag, LatLng center, float zoom, boolean continuous) {
            super(viewTag, EVENT_NAME);
            this.center = center;
            this.continuous = continuous;
            this.zoom = zoom;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // Builds {camera: {center: {latitude, longitude}, zoom}, continuous}; for example, a
            // center of (39.9, 116.4), a zoom of 12 and continuous true give
            // camera.center.latitude 39.9, camera.zoom 12.0 and continuous true.
            WritableMap map = new WritableNativeMap();
            WritableMap camera = new WritableNativeMap();
            WritableMap centerMap = new WritableNativeMap();
            centerMap.putDouble("latitude", center.latitude);
            centerMap.putDouble("longitude", center.longitude);
            camera.putMap("center", centerMap);
            camera.putDouble("zoom", zoom);
            map.putMap("camera", camera);
            map.putBoolean("continuous", continuous);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
        }
    }

    /**
     * 4.点击地图事件
     */
    class MapPressReactEvent extends AbstractReactEvent<MapPressReactEvent> {

        public static final String EVENT_NAME = "onPress";

        private WritableMap params;

        /**
         * The map is kept as given and sent unchanged, so the caller decides its keys.
         */
        public MapPressReactEvent(int viewTag, WritableMap map) {
            super(viewTag, EVENT_NAME);
            this.params = map;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }
    }

    /**
     * 5.点击Marker事件
     */
    class MapMarkerPressReactEvent extends AbstractReactEvent<MapMarkerPressReactEvent> {

        public static final String EVENT_NAME = "onMarkerPress";

        private WritableMap params;

        /**
         * As with map presses, the caller builds the payload, for example marker identifiers or
         * coordinates.
         */
        public MapMarkerPressReactEvent(int viewTag, WritableMap map) {
            super(viewTag, EVENT_NAME);
            this.params = map;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), params);
        }
    }
}
