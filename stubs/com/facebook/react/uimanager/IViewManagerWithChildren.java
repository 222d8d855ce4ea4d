// Stand-in for React Native's UI manager: a view manager whose views hold child views.
package com.facebook.react.uimanager;

public interface IViewManagerWithChildren {

    /** True when the manager lays out its children itself instead of the UI manager. */
    boolean needsCustomLayoutForChildren();
}
