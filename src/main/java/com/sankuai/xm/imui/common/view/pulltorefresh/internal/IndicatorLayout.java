/*
 * Shows a small arrow indicator that slides in and out and can turn to signal state. The
 * constructor picks top or bottom slide animations by mode, and for PULL_FROM_END it also flips
 * the arrow image. show() and hide() start the slide animations on the layout itself, and the
 * listener callbacks set the layout's visibility when each animation starts and ends.
 * rotateArrow() and resetArrow() turn only the inner image to -180 degrees and back. isShowing()
 * checks the running animation first and falls back to the layout's visibility.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

    /**
     * Duration in milliseconds shared by the turn and the turn-back animations.
     */
    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

    private Animation mInAnim;
    private Animation mOutAnim;

    private ImageView mArrowImageView;

    /**
     * Both rotations pivot on the image centre and use fill-after, so rotateArrow leaves the arrow
     * turned until resetArrow or a clearAnimation undoes it.
     */
    private final Animation mRotateAnimation, mResetRotateAnimation;

    public IndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        mArrowImageView = new ImageView(context);

        // This drawable is shown as the arrow; its intrinsic size also gives the pivot for the PULL_FROM_END flip.
        final Drawable arrowD = getResources().getDrawable(R.drawable.xm_sdk_default_indicator_arrow);
        mArrowImageView.setImageDrawable(arrowD);

        final int padding = getResources().getDimensionPixelSize(R.dimen.xm_sdk_indicator_internal_padding);
        mArrowImageView.setPadding(padding, padding, padding, padding);

        addView(mArrowImageView);

        int inAnimResId, outAnimResId;
        // PULL_FROM_END slides from the bottom and flips the arrow, and every other mode slides
        // from the top with the arrow left as drawn.
        switch (mode) {
            case PULL_FROM_END:
                inAnimResId = R.anim.xm_sdk_slide_in_from_bottom;
                outAnimResId = R.anim.xm_sdk_slide_out_to_bottom;

                // Flip the arrow so it points the other way
                mArrowImageView.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                // The pivot is the drawable's centre in its own pixels, so the flip keeps the
                // image in place; for example, a 24x24 drawable turns about (12, 12).
                matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
                mArrowImageView.setImageMatrix(matrix);
                break;
            default:
                inAnimResId = R.anim.xm_sdk_slide_in_from_top;
                outAnimResId = R.anim.xm_sdk_slide_out_to_top;
                break;
        }
        // Keep the arrow invisible until it is shown
        mArrowImageView.setVisibility(View.INVISIBLE);

        // Now let's load the animations
        mInAnim = AnimationUtils.loadAnimation(context, inAnimResId);
        // The layout listens to both slide animations, so onAnimationStart and onAnimationEnd can
        // drive its visibility.
        mInAnim.setAnimationListener(this);
        mOutAnim = AnimationUtils.loadAnimation(context, outAnimResId);
        mOutAnim.setAnimationListener(this);

        final Interpolator interpolator = new LinearInterpolator();
        mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(interpolator);
        mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);

        mResetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(interpolator);
        mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);
    }

    public final boolean isShowing() {
        // While a slide runs, only the in animation counts as showing, so during hide() this
        // returns false even though the view is still on screen.
        final Animation currentAnim = getAnimation();
        if (null != currentAnim) {
            return mInAnim == currentAnim;
        }

        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Clear out any current animations
        mArrowImageView.clearAnimation();
        mArrowImageView.setVisibility(View.VISIBLE);

        // Make Visible
        startAnimation(mInAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Each slide starts from a visible layout, including the out slide, which must stay
        // visible while it plays.
        setVisibility(VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After sliding out, the arrow's rotation is cleared and the layout becomes GONE; after
        // sliding in, it stays VISIBLE. Clearing the layout's animation afterwards makes isShowing
        // fall back to visibility.
        if (animation == mOutAnim) {
            mArrowImageView.clearAnimation();
            setVisibility(GONE);
        } else if (animation == mInAnim) {
            setVisibility(VISIBLE);
        }
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NO-OP
    }

    public void hide() {
        // Visibility is not changed here; onAnimationEnd sets GONE once the slide finishes.
        startAnimation(mOutAnim);
    }

    public void resetArrow() {
        mArrowImageView.startAnimation(mResetRotateAnimation);
    }

    public void rotateArrow() {
        mArrowImageView.startAnimation(mRotateAnimation);
    }

}
