/*
 * Loading header whose image turns through a matrix as the user pulls and spins with an endless
 * animation while loading. onPull maps the pull fraction to an angle around the pivot taken from
 * setPivotFromDrawable. onLoading starts the spin, and onReset stops it and clears the matrix. It
 * works on the inherited headerImage.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshBase;

public class RotateLoadingLayout extends LoadingLayout {

    /**
     * Milliseconds for one cycle of the 720 degree spin.
     */
    static final int rotationDuration = 1200;

    private final Matrix arrowMatrix;
    private float pivotX, pivotY;
    /**
     * Read from the styleable attributes; when the attribute is absent the default is true.
     */
    private final boolean rotateWhilePulling;
    private final Animation rotateAnimation;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        rotateWhilePulling = attrs.getBoolean(R.styleable.ChatPullToRefresh_chat_ptrRotateDrawableWhilePulling, true);

        // Load the matrix which will be used to rotate the drawable
        headerImage.setScaleType(ImageView.ScaleType.MATRIX);
        arrowMatrix = new Matrix();
        headerImage.setImageMatrix(arrowMatrix);

        // Each cycle makes two full turns about the image centre and restarts without end until
        // the animation is cleared.
        rotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(LoadingLayout.ANIMATION_INTERPOLATOR);
        rotateAnimation.setDuration(rotationDuration);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    private void resetMatrix() {
        // arrowMatrix is final, but it is null until this constructor assigns it, so the check
        // covers any call made before that point.
        if (null != arrowMatrix) {
            arrowMatrix.reset();
            headerImage.setImageMatrix(arrowMatrix);
        }
    }

    @Override
    public void setPivotFromDrawable(Drawable imageDrawable) {
        // A null drawable keeps the previous pivot, which is (0, 0) if none was ever set.
        if (null != imageDrawable) {
            pivotX = imageDrawable.getIntrinsicWidth() / 2f;
            pivotY = imageDrawable.getIntrinsicHeight() / 2f;
        }
    }

    @Override
    protected void onPull(float scaleOfLayout) {
        float angle;
        // When rotating while pulling, a fraction of 0.5 gives 45 degrees. Otherwise the turn
        // waits for half the pull, so 0.5 gives 0, 0.75 gives 90, and 1.0 or more is clamped to
        // 180.
        if (rotateWhilePulling) {
            angle = scaleOfLayout * 90f;
        } else {
            angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
        }

        arrowMatrix.setRotate(angle, pivotX, pivotY);
        headerImage.setImageMatrix(arrowMatrix);
        headerImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReset() {
        // The spin is stopped before the matrix is reset, so the image returns to its unrotated
        // pose.
        headerImage.clearAnimation();
        resetMatrix();
    }

    @Override
    protected void onLoadingReset() {
        // we don't care
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.xm_sdk_default_indicator_rotate;
    }

    @Override
    protected void onReleased() {

    }

    @Override
    protected void onLoading() {
        // The spin runs on top of whatever matrix angle onPull last set.
        headerImage.startAnimation(rotateAnimation);
    }
}
