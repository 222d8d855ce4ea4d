// Stand-in for the React Native fork's root view of an MRN page.
package com.facebook.react;

import android.content.Context;

public class MRNRootView extends ReactRootView {

    public MRNRootView(Context context) {
        super(context);
    }
}
