// Stand-in for the React Native text component: the native view behind <Text>, a plain TextView.
package com.facebook.react.views.text;

import android.content.Context;
import android.widget.TextView;

public class ReactTextView extends TextView {

    public ReactTextView(Context context) {
        super(context);
    }
}
