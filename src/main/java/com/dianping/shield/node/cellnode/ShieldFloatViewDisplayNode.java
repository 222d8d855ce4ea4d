package com.dianping.shield.node.cellnode;

import android.animation.Animator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.agentsdk.framework.AnchorViewLayoutParamInfo;
import com.dianping.shield.node.adapter.DisplayNodeContainer;
import com.dianping.shield.node.itemcallbacks.OnFloatStateChangeListener;

/**
 * A node that floats over the page's list in the hover layout: where it sits (its layout params
 * and gravity, or placed against an anchor row when anchorIndex is 0 or more), whether it moves
 * with the list's content, how it appears and goes, and the container that holds its view.
 */
public class ShieldFloatViewDisplayNode extends ShieldDisplayNode {

    public FrameLayout.LayoutParams floatLayoutParams;
    public int gravity;
    public int anchorIndex = -1;
    public boolean followScroll;
    public Animator appearAnimator;
    public Animator disappearAnimator;
    public DisplayNodeContainer floatContainer;
    public AnchorViewLayoutParamInfo.LayoutParamCalFinishListener layoutParamCalFinishListener;
    public OnFloatStateChangeListener floatStateChangeListener;

    /** Creates its view holder and, once it has one, a fresh container to float it in. */
    @Override
    public void createViewHolder(Context context, ViewGroup parent) {
        super.createViewHolder(context, parent);
        if (viewHolder != null) {
            floatContainer = new DisplayNodeContainer(context);
            floatContainer.setNode(this);
        }
    }
}
