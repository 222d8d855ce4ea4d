// Stand-in for the React Native UI manager: finds the UI manager pieces for a React context.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {

    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        return uiManager == null ? null : uiManager.getEventDispatcher();
    }
}
