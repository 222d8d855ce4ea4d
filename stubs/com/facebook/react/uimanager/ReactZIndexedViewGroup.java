// Stand-in for the React Native UI manager: a view group that draws its children in z-index order.
package com.facebook.react.uimanager;

public interface ReactZIndexedViewGroup {

    /** The index of the child drawn at the given place. */
    int getZIndexMappedChildIndex(int index);

    /** Recomputes the drawing order after a child's z-index changed. */
    void updateDrawingOrder();
}
