// Stand-in for the React Native UI manager: turns the touches on a root view into JS touch events.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public class JSTouchDispatcher {

    protected final ViewGroup mRootViewGroup;

    public JSTouchDispatcher(ViewGroup viewGroup) {
        mRootViewGroup = viewGroup;
    }
}
