/*
 * Floating view shown in its own window that the user drags around the screen; on release it
 * re-anchors to the nearer horizontal and vertical edges and, when mToEdge is set, slides flush
 * against the side. Its onTouch records the window offset and finger position on ACTION_DOWN. On
 * ACTION_MOVE it moves the window once the touch slop is passed, and on ACTION_UP or ACTION_CANCEL
 * it recomputes gravity and may start the snap animation. All geometry lives in the one
 * LayoutParams of the WindowFloating model, edited in place and pushed with updateViewLayout.
 */
package com.sankuai.saas.common.util.floating.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.common.util.ui.GravityUtil;
import com.sankuai.saas.common.util.ui.UIUtils;

public abstract class BaseFloatingView extends RelativeLayout implements View.OnTouchListener {

    private static final int DEFAULT_DURATION = 300;
    protected ValueAnimator mAnimator;
    protected OnClickListener mClickListener;
    private int mDownX;
    private int mDownY;
    protected WindowFloating mFloatingModel;
    /**
     * Window offsets at ACTION_DOWN; a drag applies the total finger delta to these rather than
     * per-event steps.
     */
    private int mInitX;
    private int mInitY;
    /**
     * Set once movement passes the touch slop; only then are moves applied and the release
     * consumed.
     */
    private boolean mIsBeingDragged;
    private boolean mToEdge;
    private int mTouchSlop;
    protected WindowManager mWindowManager;

    public BaseFloatingView(Context context) {
        this(context, null);
    }

    public BaseFloatingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFloatingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after updateGravity, so animating params.x down to 0 over DEFAULT_DURATION milliseconds
     * places the view against the edge the new gravity names.
     */
    private void configAnimator() {
        WindowManager.LayoutParams params = mFloatingModel.getLayoutParams();
        float start = (float) params.x, end = 0;
        mAnimator.setFloatValues(start, end);
        mAnimator.start();
    }

    /**
     * One reusable animator; each frame writes the animated value into the shared params and
     * pushes it to the window, skipping frames once the view is not attached.
     */
    private void initAnimator() {
        mAnimator = new ValueAnimator();
        mAnimator.setDuration(DEFAULT_DURATION);
        mAnimator.setTarget(this);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isShowed() && animation.getAnimatedValue() != null) {
                    float value = (float) animation.getAnimatedValue();
                    WindowManager.LayoutParams params = mFloatingModel.getLayoutParams();
                    params.x = (int) value;
                    mWindowManager.updateViewLayout(BaseFloatingView.this, params);
                }
            }
        });
    }

    /**
     * Re-anchors each axis to the nearer edge after clamping both offsets to at least 0. If the
     * view's center is past mid-screen measured from its current edge, the offset becomes the gap
     * to the far edge and the side flips, judged by GravityUtil.isStart and isTop; otherwise the
     * side stays. Example: width 1080, size 100, LEFT, x 800: 850 >= 540, so x = 1080 - 900 = 180
     * and gravity becomes RIGHT. Gravity is rebuilt from one horizontal and one vertical side,
     * dropping any other bits.
     */
    private void updateGravity() {
        int width = UIUtils.getScreenWidth(getContext());
        int height = UIUtils.getScreenHeight(getContext());
        WindowManager.LayoutParams params = mFloatingModel.getLayoutParams();
        int oldGravity = params.gravity;
        params.x = Math.max(0, params.x);
        params.y = Math.max(0, params.y);
        if (params.x + getCustomSize() / 2 >= width / 2) {
            // Math.min gives a view hanging past the far edge an offset of 0 rather than a
            // negative one.
            params.x = width - Math.min(params.x + getCustomSize(), width);
            if (GravityUtil.isStart(oldGravity)) {
                params.gravity = Gravity.RIGHT;
            } else {
                params.gravity = Gravity.LEFT;
            }
        } else {
            if (GravityUtil.isStart(oldGravity)) {
                params.gravity = Gravity.LEFT;
            } else {
                params.gravity = Gravity.RIGHT;
            }
        }
        if (params.y + getCustomSize() / 2 >= height / 2) {
            params.y = height - Math.min(params.y + getCustomSize(), height);
            if (GravityUtil.isTop(oldGravity)) {
                params.gravity |= Gravity.BOTTOM;
            } else {
                params.gravity |= Gravity.TOP;
            }
        } else {
            if (GravityUtil.isTop(oldGravity)) {
                params.gravity |= Gravity.TOP;
            } else {
                params.gravity |= Gravity.BOTTOM;
            }
        }
        mWindowManager.updateViewLayout(this, params);
    }

    /**
     * Offsets measured from the right or bottom edge grow toward the center, so for those
     * gravities the delta is subtracted. Example: RIGHT, mInitX 40, finger moved 30 px right gives
     * x = 10. An axis whose gravity matches no branch keeps its old offset.
     */
    private void updateView(int x, int y) {
        WindowManager.LayoutParams params = mFloatingModel.getLayoutParams();
        int gravity = params.gravity;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT
                || (gravity & Gravity.START) == Gravity.START) {
            params.x = mInitX + x;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT
                || (gravity & Gravity.END) == Gravity.END) {
            params.x = mInitX - x;
        } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            params.x = mInitX + x;
        }
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            params.y = mInitY + y;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            params.y = mInitY - y;
        } else if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            params.y = mInitY + y;
        }
        mWindowManager.updateViewLayout(this, params);
    }

    /**
     * Called from the constructors; an override must call super, since the window manager, slop,
     * animator and model used by every other method are set only here. attachView only prepares
     * WRAP_CONTENT params, and show is what puts the view on screen.
     */
    protected void init() {
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initAnimator();
        mFloatingModel = new WindowFloating(getContext());
        mFloatingModel.attachView(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Hook run on every ACTION_MOVE, even below the slop, before any position change; empty here.
     */
    public void floatingMove() {
    }

    /**
     * Pixel size used as both width and height in updateGravity's center and far-edge math.
     */
    public abstract int getCustomSize();

    public void hide() {
        MainHandlerSchedulers.post(() -> mFloatingModel.removeView());
    }

    public boolean isShowed() {
        return WindowFloating.isAttached(mWindowManager, this);
    }

    public boolean isToEdge() {
        return mToEdge;
    }

    /**
     * Returns true only for moves past the slop and for the release that ends a drag; a tap, and
     * any other action, returns false so the event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = mFloatingModel.getLayoutParams();
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action != MotionEvent.ACTION_CANCEL) {
                        return false;
                    }
                }
                v.setActivated(false);
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    updateGravity();
                    if (isToEdge()) {
                        configAnimator();
                    }
                    return true;
                }
            } else {
                floatingMove();
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                int dx = rawX - mDownX;
                int dy = rawY - mDownY;
                if (!mIsBeingDragged) {
                    // squared distance against squared slop
                    int dist = dx * dx + dy * dy;
                    // Example: slop 8 gives 64; dx 5 and dy 7 give 74, so the drag starts and
                    // stays on until release.
                    if (dist > mTouchSlop * mTouchSlop) {
                        mIsBeingDragged = true;
                    }
                }
                if (mIsBeingDragged) {
                    updateView(dx, dy);
                    return true;
                }
            }
        } else {
            // Stops a running snap so it cannot overwrite the offsets recorded next.
            mAnimator.cancel();
            mInitX = params.x;
            mInitY = params.y;
            mDownX = (int) event.getRawX();
            mDownY = (int) event.getRawY();
            mIsBeingDragged = false;
            v.setActivated(true);
        }
        return false;
    }

    /**
     * Only the shared params change, with no updateViewLayout call, so a window already shown
     * picks up the new values at its next layout update, such as a drag frame.
     */
    public BaseFloatingView setGravity(final int gravity, final int x, final int y) {
        MainHandlerSchedulers.post(() -> mFloatingModel.setGravityAndOffset(gravity, x, y));
        return this;
    }

    /**
     * Kept in mClickListener and not passed to the View superclass, so the framework's own click
     * dispatch never receives it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public void setToEdge(boolean toEdge) {
        mToEdge = toEdge;
    }

    public void show() {
        MainHandlerSchedulers.post(() -> mFloatingModel.show());
    }
}
