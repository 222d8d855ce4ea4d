/*
 * Tells JavaScript, as onRetryForLoadingFail, that a retry was requested after loading failed for
 * the view with the given tag; dispatch always sends a null payload.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class RetryForLoadingFailEvent extends Event<RetryForLoadingFailEvent> {

    public static final String RETRY_FOR_LOADING_FAIL_EVENT = "onRetryForLoadingFail";

    public RetryForLoadingFailEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return RETRY_FOR_LOADING_FAIL_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                null);
    }
}
