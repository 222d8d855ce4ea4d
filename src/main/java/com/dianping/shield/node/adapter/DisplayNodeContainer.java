package com.dianping.shield.node.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The row view of a Shield list: a frame that holds the content view of one display node.
 */
public class DisplayNodeContainer extends FrameLayout {

    public DisplayNodeContainer(Context context) {
        super(context);
    }

    /**
     * Shows the given content view in place of whatever the container held.
     */
    public void setSubView(View subView) {
        removeAllViews();
        if (subView != null) {
            addView(subView);
        }
    }
}
