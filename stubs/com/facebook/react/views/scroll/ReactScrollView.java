// Stand-in for the React Native scroll view component: the native view behind <ScrollView>.
package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.ScrollView;

public class ReactScrollView extends ScrollView {

    public ReactScrollView(Context context) {
        super(context);
    }
}
