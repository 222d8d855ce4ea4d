/*
 * Carries one blur view event to JS: the event type supplies the name, and the optional map is the
 * payload. create tags the event with the view's id, and dispatch sends that tag, name and payload
 * through RCTEventEmitter.
 */
package com.meituan.android.mrn.component.realtimeblurview;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class RealTimeBlurViewEvent extends Event<RealTimeBlurViewEvent> {

    private RealTimeBlurViewEventType type;
    private WritableMap eventData;

    private RealTimeBlurViewEvent(RealTimeBlurViewEventType type, WritableMap eventData) {
        this.type = type;
        this.eventData = eventData;
    }

    /**
     * init stores the view tag that dispatch later reads with getViewTag.
     */
    static RealTimeBlurViewEvent create(int viewId, RealTimeBlurViewEventType type,
                                        @Nullable WritableMap eventData) {
        RealTimeBlurViewEvent event = new RealTimeBlurViewEvent(type, eventData);
        event.init(viewId);
        return event;
    }

    @Override
    public String getEventName() {
        return type.getEventName();
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // eventData may be null, as create's parameter annotation allows.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), this.eventData);
    }
}
