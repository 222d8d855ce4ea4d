// Stand-in for the React Native bridge: host activity lifecycle callbacks.
package com.facebook.react.bridge;

public interface LifecycleEventListener {

    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
