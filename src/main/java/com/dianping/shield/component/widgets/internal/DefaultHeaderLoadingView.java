package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * The pull-to-refresh header a page-container theme gives by default: a spinner that fades and
 * turns in as the list is pulled, spins while the page refreshes and hides when it is done.
 */
public class DefaultHeaderLoadingView extends GCLoadingView {

    private final ProgressBar spinner;

    public DefaultHeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onReset();
    }

    @Override
    public void onRefreshing() {
        spinner.setAlpha(1f);
    }

    @Override
    public void onComplete() {
        onReset();
    }

    @Override
    public void setPullProgress(float progress) {
        spinner.setAlpha(Math.min(1f, progress));
        spinner.setRotation(progress * 360f);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onReset() {
        spinner.setAlpha(0f);
        spinner.setRotation(0f);
    }

    @Override
    public void setFrameImageBackground(Drawable drawable) {
        spinner.setBackground(drawable);
    }

    @Override
    public void setFrameImageVisibility(int visibility) {
        spinner.setVisibility(visibility);
    }
}
