// Stand-in for the React Native view component: the native view behind <View>. Children are laid
// out as in a FrameLayout, as there is no layout engine here.
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactViewGroup extends FrameLayout {

    public ReactViewGroup(Context context) {
        super(context);
    }
}
