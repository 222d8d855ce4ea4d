/*
 * Horizontal scroller whose single child must be a ViewGroup of thumbnails, and whose context must
 * be an Activity. highlightChild paints the chosen thumbnail blue and all others white; setCenter
 * then animates scrollX over one second to centre that thumbnail on the display, while setLast
 * smoothly scrolls to its right edge. clearHighlights resets every thumbnail to white.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class ThumbnailHorizontalScrollview extends HorizontalScrollView {
    Context context;

    public ThumbnailHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSmoothScrollingEnabled(true);
    }

    public void setCenter(int index) {
        ViewGroup root = (ViewGroup) getChildAt(0);
        View child = highlightChild(index, root);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Centres against the display width, not this view's width. Example: left 500, width 100,
        // display 1080 give x = 500 − 540 + 50 = 10.
        int x = child.getLeft() - display.getWidth() / 2 + child.getWidth() / 2;

        ObjectAnimator animation = ObjectAnimator.ofInt(this, "scrollX", x);

        animation.setDuration(1000);
        animation.start();

    }

    public void setLast(int index) {
        ViewGroup root = (ViewGroup) getChildAt(0);
        View child = highlightChild(index, root);

        smoothScrollTo(child.getRight(), 0);
    }

    public void clearHighlights() {
        ViewGroup root = (ViewGroup) getChildAt(0);
        int childCount = root.getChildCount();

        for (int inx = 0; inx < childCount; inx++) {
            View child = root.getChildAt(inx);
            child.setBackgroundColor(0xFFFFFFFF);
        }
    }

    /**
     * index must lie between 0 and childCount − 1, because getChildAt returns null otherwise and
     * the colour call then throws.
     */
    private View highlightChild(int index, ViewGroup root) {
        int childCount = root.getChildCount();
        for (int inx = 0; inx < childCount; inx++) {
            if (inx != index) {
                View child = root.getChildAt(inx);
                child.setBackgroundColor(0xFFFFFFFF);
            }
        }

        View child = root.getChildAt(index);
        child.setBackgroundColor(Color.parseColor("#3D71C9"));

        return child;
    }
}
