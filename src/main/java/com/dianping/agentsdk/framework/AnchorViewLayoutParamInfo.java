package com.dianping.agentsdk.framework;

import android.widget.FrameLayout;

import com.dianping.shield.node.adapter.DisplayNodeContainer;

/**
 * A floating view placed against a row of the list (anchorIndex): its container, its own layout
 * params, and the listener told the params worked out from where the row is.
 */
public class AnchorViewLayoutParamInfo {

    public final DisplayNodeContainer container;
    public final FrameLayout.LayoutParams layoutParams;
    public final int anchorIndex;
    public final LayoutParamCalFinishListener listener;

    public AnchorViewLayoutParamInfo(DisplayNodeContainer container, FrameLayout.LayoutParams layoutParams, int anchorIndex, LayoutParamCalFinishListener listener) {
        this.container = container;
        this.layoutParams = layoutParams;
        this.anchorIndex = anchorIndex;
        this.listener = listener;
    }

    public interface LayoutParamCalFinishListener {
        void onLayoutParamCalFinish(DisplayNodeContainer container, FrameLayout.LayoutParams layoutParams);
    }
}
