// Stand-in for React Native's UI manager: the layout event (`topLayout`) telling JS a view's new
// frame, in DIPs.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sends a view's pixel frame to JS as topLayout, in DIPs, with the target tag.
 */
public class OnLayoutEvent extends Event<OnLayoutEvent> {

    private int mX, mY, mWidth, mHeight;

    public static OnLayoutEvent obtain(int viewTag, int x, int y, int width, int height) {
        // New each call; React Native pools these.
        OnLayoutEvent event = new OnLayoutEvent();
        event.init(viewTag);
        event.mX = x;
        event.mY = y;
        event.mWidth = width;
        event.mHeight = height;
        return event;
    }

    @Override
    public String getEventName() {
        return "topLayout";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap layout = Arguments.createMap();
        layout.putDouble("x", PixelUtil.toDIPFromPixel(mX));
        layout.putDouble("y", PixelUtil.toDIPFromPixel(mY));
        layout.putDouble("width", PixelUtil.toDIPFromPixel(mWidth));
        layout.putDouble("height", PixelUtil.toDIPFromPixel(mHeight));
        WritableMap event = Arguments.createMap();
        event.putMap("layout", layout);
        event.putInt("target", getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
