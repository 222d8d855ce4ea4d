/*
 * Lists every event the blur view sends, each with its JS name; the manager registers all of them.
 */
package com.meituan.android.mrn.component.realtimeblurview;

public enum RealTimeBlurViewEventType {

    BLUR_READY("onBlurReady");

    private final String eventName;

    RealTimeBlurViewEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
