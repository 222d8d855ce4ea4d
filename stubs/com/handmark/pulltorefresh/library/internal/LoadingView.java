// Stand-in for the pull-to-refresh library's header loading view (the view shown above the content while it is pulled).
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
    }
}
