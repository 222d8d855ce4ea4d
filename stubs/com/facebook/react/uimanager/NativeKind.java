// Stand-in for React Native's UI manager: how a shadow node maps onto native views.
package com.facebook.react.uimanager;

public enum NativeKind {
    // a native view that holds its native children
    PARENT,
    // a native view whose children are laid out beside it in its native parent
    LEAF,
    // no native view (layout only or virtual)
    NONE
}
