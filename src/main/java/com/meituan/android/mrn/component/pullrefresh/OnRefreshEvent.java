/*
 * Defines the onRefresh event with an empty payload and sends it to JS through the UIManager event
 * dispatcher, addressed by the view's id.
 */
package com.meituan.android.mrn.component.pullrefresh;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

final class OnRefreshEvent extends Event<OnRefreshEvent> {

    public static final String refreshEventName = "onRefresh";

    /**
     * The view's context must be a ReactContext, or the cast throws.
     */
    public static void dispatchRefresh(View view) {
        ((ReactContext) view.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher()
                .dispatchEvent(new OnRefreshEvent(view.getId()));
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The map stays empty, so JS learns only that a refresh happened.
        final WritableMap event = Arguments.createMap();
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    OnRefreshEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return refreshEventName;
    }
}
