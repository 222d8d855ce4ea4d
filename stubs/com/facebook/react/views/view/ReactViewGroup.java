// Stand-in for the React Native view component: the native view behind <View>. Children are laid
// out as in a FrameLayout, as there is no layout engine here.
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.PointerEvents;

public class ReactViewGroup extends FrameLayout {

    private PointerEvents mPointerEvents = PointerEvents.AUTO;

    public ReactViewGroup(Context context) {
        super(context);
    }

    public PointerEvents getPointerEvents() {
        return mPointerEvents;
    }

    public void setPointerEvents(PointerEvents pointerEvents) {
        mPointerEvents = pointerEvents;
    }
}
