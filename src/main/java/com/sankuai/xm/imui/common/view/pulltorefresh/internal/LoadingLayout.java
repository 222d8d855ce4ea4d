/*
 * Drives the pull-to-refresh header through its states: each public state method sets the label
 * and then calls empty hooks, in a fixed order, that a subclass overrides to animate the image.
 * PullToRefreshBase calls pull on every move, pullToRefresh or releaseToRefresh when the pull
 * crosses the header's height, refreshing on release past it, and reset when the refresh ends.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshBase;

/**
 * The header (or footer) of a pull-to-refresh list: an image, a progress spinner and a label that
 * follow the pull through its states: pull to refresh, release to refresh, refreshing, reset.
 * Subclasses animate the image in the hooks of each state.
 */
public abstract class LoadingLayout extends FrameLayout {
    /**
     * One linear interpolator shared by the animations of all loading layouts.
     */
    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    protected final Interpolator animationInterpolator = ANIMATION_INTERPOLATOR;
    protected final ImageView headerImage;
    protected final ProgressBar headerProgress;
    protected final TextView headerText;
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation scrollDirection;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;
        // The layout is inflated into this view before the lookups, since the three views come
        // from it.
        LayoutInflater.from(context).inflate(R.layout.xm_sdk_pull_to_refresh_header, this);
        headerImage = findViewById(R.id.xm_sdk_pull_to_refresh_image);
        headerProgress = findViewById(R.id.xm_sdk_pull_to_refresh_progress);
        headerText = findViewById(R.id.xm_sdk_pull_to_refresh_text);
        setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId(), null));
        // Starting from reset puts a new header in its pull state: pull label, image shown,
        // spinner hidden.
        reset();
    }

    public final void setLoadingDrawable(Drawable imageDrawable) {
        headerImage.setImageDrawable(imageDrawable);
        applyDrawable(imageDrawable);
        setPivotFromDrawable(imageDrawable);
    }

    /** The pull has reached scaleOfLayout times the layout's size. */
    public final void pull(float scaleOfLayout) {
        // The scale is the pulled height over the header's full height, so 60 pixels pulled of a
        // 120-pixel header gives 0.5, and more than 1 once pulled past it.
        onPull(scaleOfLayout);
        onPullProgress(scaleOfLayout);
    }

    public final void pullToRefresh() {
        headerText.setText(R.string.xm_sdk_pull_to_refresh_pull_label);
        startResetAnimation();
    }

    public final void releaseToRefresh() {
        headerText.setText(R.string.xm_sdk_pull_to_refresh_release_label);
        startFlip();
        onReleased();
    }

    public final void refreshing() {
        headerText.setText(R.string.xm_sdk_pull_to_refresh_refreshing_label);
        // The spinner stays hidden as reset left it; showing it falls to a subclass's onLoading
        // hook.
        hideArrow();
        onLoading();
    }

    public final void reset() {
        headerText.setText(R.string.xm_sdk_pull_to_refresh_pull_label);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
        showArrow();
        // The hooks run after the views are put back, so a subclass undoes its animations on views
        // already at rest.
        onReset();
        onLoadingReset();
    }

    protected abstract int getDefaultDrawableResId();

    protected void applyDrawable(Drawable imageDrawable) {
    }

    public void setPivotFromDrawable(Drawable imageDrawable) {
    }

    protected void onPull(float scaleOfLayout) {
    }

    protected void onPullProgress(float scaleOfLayout) {
    }

    protected void startResetAnimation() {
    }

    protected void startFlip() {
    }

    protected void onReleased() {
    }

    protected void hideArrow() {
    }

    protected void onLoading() {
    }

    protected void showArrow() {
    }

    protected void onReset() {
    }

    protected void onLoadingReset() {
    }
}
