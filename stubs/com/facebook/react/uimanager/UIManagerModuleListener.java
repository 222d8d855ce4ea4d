// Stand-in for the React Native UI manager: told before a batch of view updates is dispatched.
package com.facebook.react.uimanager;

public interface UIManagerModuleListener {

    void willDispatchViewUpdates(UIManagerModule uiManager);
}
