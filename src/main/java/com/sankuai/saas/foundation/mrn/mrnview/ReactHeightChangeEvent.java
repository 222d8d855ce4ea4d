/*
 * React event that carries a view's height to JavaScript under the name onChangeHeight. It
 * converts the stored pixel height to density-independent units when dispatched.
 */
package com.sankuai.saas.foundation.mrn.mrnview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ReactHeightChangeEvent extends Event<ReactHeightChangeEvent> {

    /**
     * Height in pixels. It is converted only at dispatch.
     */
    private int height;

    public static final String EVENT_NAME = "onChangeHeight";

    public ReactHeightChangeEvent(final int viewTag, final int height) {
        super(viewTag);
        this.height = height;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        final WritableMap event = Arguments.createMap();
        // Example: 300 px on a density-2 screen is sent as 150.0.
        event.putDouble("height", PixelUtil.toDIPFromPixel(height));
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
