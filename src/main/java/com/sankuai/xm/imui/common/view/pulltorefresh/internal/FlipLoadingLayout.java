/*
 * A pull-to-refresh loading indicator that shows an arrow, turns it half a circle when a flip
 * starts and turns it back on reset, and swaps the arrow for a progress view while loading. The
 * constructor builds both rotations once from the mode, and applyDrawable places the arrow image
 * in a square box with a fixed matrix. Pull progress is ignored, so only startFlip,
 * startResetAnimation, hideArrow and showArrow change what is shown.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {
    /**
     * Length in milliseconds of each of the two rotations.
     */
    static final int ANIMATION_DURATION = 150;

    private final Animation flipAnimation;
    private final Animation reverseFlipAnimation;

    public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // Pulling from the start turns the arrow counter-clockwise and every other mode turns it
        // clockwise; the reverse animation runs the same angle back to 0.
        final int rotateAngle = mode == PullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;

        flipAnimation = new RotateAnimation(0, rotateAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(animationInterpolator);
        flipAnimation.setDuration(ANIMATION_DURATION);
        // Fill-after keeps the arrow at the end angle once the animation stops, so it stays
        // flipped until another animation or clearAnimation replaces it.
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(rotateAngle, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(animationInterpolator);
        reverseFlipAnimation.setDuration(ANIMATION_DURATION);
        reverseFlipAnimation.setFillAfter(true);
    }

    @Override
    protected void applyDrawable(Drawable imageDrawable) {
        if (null != imageDrawable) {
            int dHeight = imageDrawable.getIntrinsicHeight();
            int dWidth = imageDrawable.getIntrinsicWidth();

            /**
             * Always make the Arrow image be a square.
             */
            ViewGroup.LayoutParams lp = headerImage.getLayoutParams();
            // The side of the square is the larger intrinsic dimension, so a drawable 20 wide and
            // 30 high gets a 30 by 30 box.
            lp.width = lp.height = Math.max(dHeight, dWidth);
            headerImage.requestLayout();
            headerImage.setScaleType(ImageView.ScaleType.MATRIX);

            Matrix matrix = new Matrix();
            // Centres the drawable in the square; for the 20 by 30 example the shift is 5
            // horizontally and 0 vertically, and the rotation then pivots on the box centre at 15,
            // 15.
            matrix.postTranslate(
                    (lp.width - dWidth) / 2f,
                    (lp.height - dHeight) / 2f
            );
            matrix.postRotate(getDrawableRotationAngle(), lp.width / 2f, lp.height / 2f);
            headerImage.setImageMatrix(matrix);
        }
    }

    @Override
    protected void onPullProgress(float scaleOfLayout) {
        // Nothing to do here; the arrow only flips on state changes.
    }

    @Override
    protected void startResetAnimation() {
        // Turns back only when the flip animation is the one attached, so a reset without an
        // earlier flip leaves the arrow alone.
        if (flipAnimation == headerImage.getAnimation()) {
            headerImage.startAnimation(reverseFlipAnimation);
        }
    }

    @Override
    protected void hideArrow() {
        // Clearing first drops the filled-after rotation before the arrow is hidden.
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void startFlip() {
        headerImage.startAnimation(flipAnimation);
    }

    @Override
    protected void showArrow() {
        headerImage.clearAnimation();
        // The progress view becomes GONE here, not INVISIBLE as the arrow does in hideArrow, so it
        // takes no space while the arrow shows.
        headerProgress.setVisibility(View.GONE);
        headerImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.xm_sdk_default_indicator_arrow;
    }

    private float getDrawableRotationAngle() {
        float angle = 0f;

        // Only a vertical PULL_FROM_END layout gets 180 degrees, pointing the arrow the other way;
        // every other mode and direction keeps 0.
        switch (mode) {
            case PULL_FROM_END:
                if (scrollDirection == PullToRefreshBase.Orientation.VERTICAL) {
                    angle = 180f;
                }
                break;
            default:
                angle = 0f;
                break;
        }

        return angle;
    }
}
