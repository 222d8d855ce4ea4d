/*
 * A pull-to-refresh header that drives two stacked images from an MRNListLoadingData: a pull image
 * that grows, then swaps and animates during a drag, and a refreshing image that plays during
 * refresh. onPullProgress follows the drag, using a two-state machine (pulling, released) to
 * choose the pull image. showRefreshing starts the refreshing image, startRefreshing shows the
 * completed image and then reports header state 0, and reset returns to the idle look. Frame
 * animations are stopped before an image is replaced. The visibility flags and the custom-image
 * flag set from outside switch parts of this behavior off.
 */
package com.meituan.android.mrn.component.listview;

import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meituan.android.mrn.component.R;

public class MRNListLoadingLayout extends MRNListLoadingView {

    /**
     * The two states of onPullProgress: below the threshold, and past it.
     */
    private static int STATE_PULL_TO_REFRESH = 1;
    private static int STATE_RELEASE_TO_REFRESH = 2;

    private MRNListPullToRefreshBaseLayout pullToRefreshLayout;
    private ImageView pullImageView;
    private ImageView refreshingImageView;

    private MRNListLoadingData loadingData;
    private int state;

    private boolean pullImageVisible = true;
    private boolean frameImageVisible = true;
    /**
     * When true, a pull image was supplied from outside, so onPullProgress and updatePullImage
     * keep it instead of the loading data's images.
     */
    private boolean hasCustomPullImage = false;

    public MRNListLoadingLayout(MRNListPullToRefreshBaseLayout refreshLayout, MRNListPullToRefreshBaseLayout.Mode mode, TypedArray attrs) {
        super(refreshLayout.getContext());
        pullToRefreshLayout = refreshLayout;
        // Empty loading data until setLoadingData is called: no drawables, no rotation, default
        // size.
        loadingData = new MRNListLoadingData();

        ViewGroup initialLayout = (ViewGroup) LayoutInflater.from(refreshLayout.getContext())
                .inflate(R.layout.mrn_component_listview_pull_to_refresh_header, this);
        pullImageView = initialLayout.findViewById(R.id.pull_to_refresh_image);
        refreshingImageView = initialLayout.findViewById(R.id.refreshing_image);

        // This call needs both image views found above, and it calls back into the owning layout.
        reset();
    }

    @Override
    public void reset() {
        // Any frame animation is stopped first. The first pull image is then shown at full size,
        // or the pull image is hidden if its visibility was turned off.
        state = STATE_PULL_TO_REFRESH;
        animateImage(pullImageView, false);
        if (pullImageVisible) {
            updatePullImage(false);
            pullImageView.setVisibility(VISIBLE);
        } else {
            pullImageView.setVisibility(INVISIBLE);
        }
        pullToRefreshLayout.setHeaderState(0);

        animateImage(refreshingImageView, false);
        refreshingImageView.setVisibility(INVISIBLE);
    }

    @Override
    public void showRefreshing() {
        // Hides and stops the pull image, then starts the refreshing image's frames or rotation;
        // each step runs only if its visibility flag allows.
        if (pullImageVisible) {
            pullImageView.setVisibility(INVISIBLE);
            animateImage(pullImageView, false);
        }
        if (frameImageVisible) {
            refreshingImageView.setVisibility(VISIBLE);
            animateImage(refreshingImageView, true);
        }
    }

    @Override
    public void startRefreshing() {
        state = STATE_PULL_TO_REFRESH;
        animateImage(pullImageView, false);
        if (pullImageVisible) {
            updatePullImage(true);
            if (loadingData.isCompletedAnimated()) {
                AnimationDrawable completedDrawable = (AnimationDrawable) loadingData.getCompletedDrawable();
                animateImage(pullImageView, true);
                // The wait is the frame count times the first frame's duration, so equal frames
                // are assumed. With 3 frames of 100 ms, setHeaderState(0) runs 300 ms later, once
                // the one-shot animation has finished.
                int delay = completedDrawable.getNumberOfFrames() * completedDrawable.getDuration(0);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.setHeaderState(0);
                    }
                }, delay);
            } else {
                pullToRefreshLayout.setHeaderState(0);
            }
            pullImageView.setVisibility(VISIBLE);
        } else {
            pullImageView.setVisibility(INVISIBLE);
            pullToRefreshLayout.setHeaderState(0);
        }
        animateImage(refreshingImageView, false);
        refreshingImageView.setVisibility(INVISIBLE);
    }

    @Override
    public void onPullProgress(float percent) {
        if (pullImageVisible && !hasCustomPullImage) {
            // The pull image's height in px follows the drag: with a 120 px drawable, percent 0.5
            // gives 60.
            float top = percent * loadingData.getDrawableHeight();

            if (STATE_PULL_TO_REFRESH == state) {
                // Below full height, the first pull image is shown cut to the dragged height. Once
                // the drag reaches 100%, the second image is shown at full size and started, and
                // the state moves to released.
                if (top < loadingData.getDrawableHeight()) {
                    pullImageView.setImageDrawable(loadingData.getDown1Drawable());
                    setDown1DrawableHeight((int) top);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            loadingData.getDrawableWidth(),
                            loadingData.getDrawableHeight()
                    );
                    pullImageView.setLayoutParams(params);
                    pullImageView.setImageDrawable(loadingData.getDown2Drawable());
                    animateImage(pullImageView, true);
                    state = STATE_RELEASE_TO_REFRESH;
                }
            } else if (STATE_RELEASE_TO_REFRESH == state) {
                // Dragging back to 100% or less returns to the first pull image at full size and
                // to the pulling state.
                if (top <= loadingData.getDrawableHeight()) {
                    updatePullImage(false);
                    state = STATE_PULL_TO_REFRESH;
                }
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void setFrameImageBackground(Drawable drawable) {
        refreshingImageView.setImageDrawable(drawable);
    }

    @Override
    public void setFrameImageVisibility(int visibility) {
        // Any value other than VISIBLE, including GONE, counts as hidden for showRefreshing.
        if (visibility == View.VISIBLE) {
            frameImageVisible = true;
        } else {
            frameImageVisible = false;
        }
        refreshingImageView.setVisibility(visibility);
    }

    @Override
    public void setPullImageDrawable(Drawable drawable) {
        // A null drawable is ignored and leaves the flag unchanged, unlike setPullImage, which
        // always takes the flag.
        if (drawable != null) {
            hasCustomPullImage = true;
            pullImageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setPullImage(Drawable drawable, boolean hasCustomPullImage) {
        if (drawable != null) {
            pullImageView.setImageDrawable(drawable);
        }
        this.hasCustomPullImage = hasCustomPullImage;
    }

    @Override
    public void setPullImageVisibility(int visibility) {
        // Any value other than VISIBLE counts as hidden for reset, showRefreshing, startRefreshing
        // and onPullProgress.
        if (visibility == View.VISIBLE) {
            pullImageVisible = true;
        } else {
            pullImageVisible = false;
        }
        pullImageView.setVisibility(visibility);
    }

    public void setLoadingData(MRNListLoadingData loadingData) {
        this.loadingData = loadingData;
        pullImageView.setImageDrawable(loadingData.getDown1Drawable());
        refreshingImageView.setImageDrawable(loadingData.getRefreshingDrawable());

        int drawableWidth = loadingData.getDrawableWidth();
        int drawableHeight = loadingData.getDrawableHeight();
        // Both images' existing layout params are changed in place; reset below then returns the
        // header to its idle look with the new drawables.
        ViewGroup.LayoutParams params = pullImageView.getLayoutParams();
        params.width = drawableWidth;
        params.height = drawableHeight;
        params = refreshingImageView.getLayoutParams();
        params.width = drawableWidth;
        params.height = drawableHeight;

        reset();
    }

    private void setDown1DrawableHeight(int height) {
        // Only the height changes; the width and any alignment rule set by updatePullImage are
        // kept.
        ViewGroup.LayoutParams params = pullImageView.getLayoutParams();
        params.height = height;
        pullImageView.setLayoutParams(params);
    }

    private void updatePullImage(boolean completed) {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(
                loadingData.getDrawableWidth(),
                loadingData.getDrawableHeight());
        // Bottom-aligning with the refreshing image keeps the bottoms of the two images level.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.refreshing_image);
        pullImageView.setLayoutParams(params);

        // A custom pull image is kept but rewound to its first frame; otherwise the completed or
        // first pull image from the loading data is set.
        if (hasCustomPullImage) {
            Drawable imageDrawable = pullImageView.getDrawable();
            if (imageDrawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageDrawable;
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        } else {
            pullImageView.setImageDrawable(completed ? loadingData.getCompletedDrawable() : loadingData.getDown1Drawable());
        }
    }

    private void animateImage(final ImageView imageView, boolean animate) {
        Drawable imageDrawable = imageView.getDrawable();
        if (imageDrawable instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) imageDrawable;
            // Frame animations are always stopped first; a restart is posted, so it begins on a
            // later main-thread pass rather than during this call.
            animationDrawable.stop();
            if (animate) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            }
        } else if (imageView == refreshingImageView) {
            // Only the refreshing image uses the rotation, and only when its drawable is not a
            // frame animation; a still pull image is left as it is.
            imageView.clearAnimation();
            RotateAnimation rotateAnimation = loadingData.getRotateAnimation();
            if (animate && rotateAnimation != null) {
                imageView.startAnimation(rotateAnimation);
            }
        }
    }
}
