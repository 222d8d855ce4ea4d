// Stand-in for React Native's UI manager: told when a view hierarchy update is queued and when it ran.
package com.facebook.react.uimanager.debug;

public interface NotThreadSafeViewHierarchyUpdateDebugListener {

    void onViewHierarchyUpdateEnqueued();

    void onViewHierarchyUpdateFinished();
}
