package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.view.View;

/**
 * A swipe layout around one inner scrolling view. A bounce moves the inner view off its place; the bounce offset is
 * how far, in px. The first-layout flag is up until the view's first scroll report clears it.
 */
public class BaseBounceView extends PCSSwipeLayout {

    private final View innerView;

    private boolean firstLayout = true;

    public BaseBounceView(Context context, View innerView) {
        super(context);
        this.innerView = innerView;
        addView(innerView);
    }

    public View getInnerView() {
        return innerView;
    }

    public float getBounceX() {
        return -innerView.getTranslationX();
    }

    public float getBounceY() {
        return -innerView.getTranslationY();
    }

    public boolean isFirstLayout() {
        return firstLayout;
    }

    public void setFirstLayout(boolean firstLayout) {
        this.firstLayout = firstLayout;
    }
}
