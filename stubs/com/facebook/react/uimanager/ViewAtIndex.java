// Stand-in for React Native's UI manager: a view tag and the index it goes to in its parent.
package com.facebook.react.uimanager;

import java.util.Comparator;

public class ViewAtIndex {

    /** Orders by index, lowest first. */
    public static Comparator<ViewAtIndex> COMPARATOR = (lhs, rhs) -> lhs.mIndex - rhs.mIndex;

    public final int mTag;
    public final int mIndex;

    public ViewAtIndex(int tag, int index) {
        mTag = tag;
        mIndex = index;
    }
}
