/*
 * Emits onRefresh for a pull-to-refresh view. dispatch always sends a map, which is empty unless a
 * refresh id was given; the id is sent as a string so it survives the trip to JavaScript as text.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 *  用作下拉刷新的刷新事件
 */
public class OnRefreshEvent extends Event<OnRefreshEvent> {

    public static final String REFRESH_EVENT = "onRefresh";

    /**
     * The value -1 marks that no id was supplied; it is what the one-argument constructor leaves
     * in place.
     */
    private long refreshId = -1L;

    public OnRefreshEvent(int viewId) {
        super(viewId);
    }

    public OnRefreshEvent(int viewId, long refreshId) {
        super(viewId);

        this.refreshId = refreshId;
    }

    @Override
    public String getEventName() {
        return REFRESH_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = new WritableNativeMap();
        // An id explicitly passed as -1 is treated the same as no id and omitted from the map.
        if (refreshId != -1L) {
            writableMap.putString("refreshId", String.valueOf(refreshId));
        }
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                writableMap);
    }
}
