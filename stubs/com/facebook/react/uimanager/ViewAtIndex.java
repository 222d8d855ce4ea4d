// Stand-in for React Native's UI manager: a view tag and the index it goes to in its parent.
package com.facebook.react.uimanager;

public class ViewAtIndex {

    public final int mTag;
    public final int mIndex;

    public ViewAtIndex(int tag, int index) {
        mTag = tag;
        mIndex = index;
    }
}
