// Stand-in for the Titans (KNB) WebView engine as an MRN view: a plain frame with no web engine
// behind it; messages the page posts are handed on to JS as the view's "topMessage" event.
package com.meituan.android.mrn.component.mrnwebview;

import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MRNTitansWebViewWrapper extends FrameLayout {

    private final ThemedReactContext reactContext;

    public MRNTitansWebViewWrapper(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    public void onMessage(String message) {
        WritableMap event = Arguments.createMap();
        event.putString("data", message);
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topMessage", event);
    }
}
