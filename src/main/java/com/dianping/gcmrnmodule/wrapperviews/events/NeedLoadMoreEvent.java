/*
 * Tells JavaScript, as onNeedLoadMore, that the view with the given tag wants more content;
 * dispatch sends a null payload, so listeners get no data.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class NeedLoadMoreEvent extends Event<NeedLoadMoreEvent> {

    public static final String NEED_LOAD_MORE_EVENT = "onNeedLoadMore";

    public NeedLoadMoreEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return NEED_LOAD_MORE_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(),
                null);
    }
}
