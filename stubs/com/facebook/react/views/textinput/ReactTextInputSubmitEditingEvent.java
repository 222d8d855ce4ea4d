// Stand-in for the React Native text input component: the submit-editing event sent to JS.
package com.facebook.react.views.textinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ReactTextInputSubmitEditingEvent extends Event<ReactTextInputSubmitEditingEvent> {

    private static final String EVENT_NAME = "topSubmitEditing";

    private final String mText;

    public ReactTextInputSubmitEditingEvent(int viewId, String text) {
        super(viewId);
        mText = text;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        eventData.putString("text", mText);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
