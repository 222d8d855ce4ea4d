// Stand-in for the React Native UI manager: work run on the UI thread with the native view registry.
package com.facebook.react.uimanager;

public interface UIBlock {

    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
