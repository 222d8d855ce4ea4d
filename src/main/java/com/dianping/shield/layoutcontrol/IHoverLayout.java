package com.dianping.shield.layoutcontrol;

import android.view.View;
import android.view.ViewGroup;

/**
 * The layout over the page's list that holds its floating views, by layer and order.
 */
public interface IHoverLayout {

    /** Adds a child placed as info says; false when it does not take it. */
    boolean addChild(View child, ZLayoutChildInfo info);

    /** Places a child anew. */
    void updateChild(View child, ZLayoutChildInfo info);

    /** Whether the view is one of its direct children. */
    boolean isHoverChild(View view);

    void removeView(View view);

    void requestLayout();

    /** The view that holds the layout (updates are posted to it). */
    View getHostView();
}
