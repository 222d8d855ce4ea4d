/*
 * Makes a zoom view taller as the user pulls down at the top of the list, then animates it back
 * when the finger lifts. The intercept listener only watches touches: on each press it records the
 * Y position and cancels any restore still running, so a new drag starts from the current height.
 * The touch listener stretches the view on moves and starts the restore on release. minHeight, the
 * resting height, is captured by a one-shot layout listener in setZoomView and stays 0 until that
 * view has been laid out once.
 */
package com.dianping.shield.component.widgets.container;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dianping.shield.component.interfaces.OnInterceptTouchListener;
import com.dianping.shield.sectionrecycler.ShieldLayoutManagerInterface;

public class ContainerPullToZoomMode extends ContainerBaseMode {

    private static final int ANIMATION_DURATION = 250;
    private int minHeight;

    private View zoomView;

    /**
     * Height changes by half the finger travel: a 40 px drag down adds 20 px.
     */
    private static final double PULL_RATIO = 0.5;
    /**
     * Updated on every handled move, so each delta covers only the last move event, not the
     * distance since the press.
     */
    private float lastTouchY = 0f;

    /**
     * Kept so a new press can cancel a restore still in progress.
     */
    private ValueAnimator heightAnimator;

    public ContainerPullToZoomMode(CommonPageContainer container) {
        super(container);

        initListeners();
    }

    @Override
    public void initListeners() {
        /*
         * 事件拦截：取消回弹动画，并记录按下时的坐标
         * */
        getPageContainer().setInterceptTouchListener(new OnInterceptTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (heightAnimator != null && heightAnimator.isRunning()) {
                        heightAnimator.cancel();
                    }

                    lastTouchY = e.getY();
                }
                // Always false: this listener only records state and never takes the gesture from
                // the list.
                return false;
            }
        });

        /*
         * 拉伸效果
         * */
        getPageContainer().setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a zoom view or a Shield layout manager the touch is left to normal
                // scrolling.
                if (zoomView == null) {
                    return false;
                }

                if (!(getPageContainer().layoutManager instanceof ShieldLayoutManagerInterface)) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        float nowTouchY = event.getY();
                        float nowDeltaY = nowTouchY - lastTouchY;
                        int nowTopPosition = zoomView.getTop();
                        int nowZoomHeight = zoomView.getHeight();
                        int sectionIndex = ((ShieldLayoutManagerInterface) getPageContainer().layoutManager).getFirstVisiblePosition(false);
                        // Stretch only while the zoom view's top sits at 0 and either it is
                        // already taller than rest (moves either way resize it) or it is at rest,
                        // the finger moves down and the first visible position is 0 or 1.
                        if (nowTopPosition == 0
                                && (nowZoomHeight > minHeight
                                || (nowZoomHeight == minHeight && nowDeltaY > 0 && (sectionIndex == 0 || sectionIndex == 1)))) {
                            ViewGroup.LayoutParams params = zoomView.getLayoutParams();
                            // The compound assignment truncates the double back to int: height 300
                            // with delta 7 gives 303.5, stored as 303; delta -7 gives 296.
                            params.height += nowDeltaY * PULL_RATIO;
                            // Clamps so pushing back up never shrinks the view below its resting
                            // height.
                            if (params.height < minHeight) {
                                params.height = minHeight;
                            }
                            zoomView.setLayoutParams(params);
                            lastTouchY = nowTouchY;
                            // Consuming the move keeps the list from scrolling while the view is
                            // being stretched.
                            return true;
                        } else {
                            lastTouchY = nowTouchY;
                            return false;
                        }
                    }
                    case MotionEvent.ACTION_UP:
                        lastTouchY = 0f;
                        // Runs on every release, even with no stretch; if height already equals
                        // minHeight the animation just holds that value.
                        startRestoreAnimation();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Animates from the current laid-out height to minHeight over 250 ms with ease-in-out;
     * zoomView must already be set.
     */
    public void startRestoreAnimation() {
        int currentHeight = zoomView.getHeight();
        int targetHeight = minHeight;

        heightAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
        heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = zoomView.getLayoutParams();
                params.height = currentValue;
                // The params object is changed in place, so a layout request is needed for the new
                // height to show.
                zoomView.requestLayout();
            }
        });

        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        getPageContainer().setDescendantFlags(ViewGroup.FOCUS_BLOCK_DESCENDANTS | ViewGroup.FOCUS_AFTER_DESCENDANTS);

        this.zoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first layout so minHeight records the unstretched height once; later
                // layouts during a stretch would otherwise overwrite it.
                ContainerPullToZoomMode.this.zoomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                minHeight = ContainerPullToZoomMode.this.zoomView.getHeight();
            }
        });
    }
}
