/*
 * Implements a draggable floating navigation widget: a touch either becomes a click or, once it
 * moves past the system touch slop, a drag that follows the finger and then animates to the left
 * or right screen edge on release. onTouchEvent drives the gesture, snapToSide and animateTo run
 * the slide, and at the end of the animation updateLayout re-applies the resting position and
 * picks a side-specific background. The side, the resting Y and the margins set by
 * configureMargins are static fields, so every instance shares them. Listeners hear about drag
 * start and end, clicks and hovering over an exit target reported by an ICheckIntersect. A drop on
 * that target hides the widget instead of snapping it.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.init.ActivityManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.andytools.LogUtils;

/**
 * @hide
 * 可拖动的导航悬浮窗，松手后吸附到屏幕左侧或右侧
 */
public class FloatingNaviView extends FrameLayout {
    private final static String TAG = "FloatNaviView";
    public static final int ANIMATION_DURATION = 200;
    /**
     * Read once when the class loads, using the context from NaviInit, so NaviInit must already
     * hold a context when this class is first used.
     */
    private static final float TOUCH_SLOP = ViewConfiguration.get(NaviInit.getContext()).getScaledTouchSlop();

    /**
     * Pixel margins used for clamping and snapping; they are static and replaced only through
     * configureMargins, so a change applies to all instances.
     */
    public static int TOP_MARGIN_PX = PhoneUtils.dp2px(124.0f);
    public static int RIGHT_MARGIN_PX = 0;
    public static int BOTTOM_MARGIN_PX = PhoneUtils.dp2px(98.0f);
    public static int LEFT_MARGIN_PX = 0;

    /**
     * Side the widget last snapped to (LEFT or RIGHT); it is set as soon as a snap starts, read by
     * applyPosition and updateBackground, and static so a new instance lays out on the same side.
     */
    private volatile static int currentPosition = Gravity.RIGHT;
    /**
     * Y where the view should rest, stored on each drag release after clamping; applyPosition
     * clamps it again against the current margins.
     */
    private static float destY = TOP_MARGIN_PX;

    /**
     * Touch-down point in the view's own coordinates; ACTION_MOVE measures its deltas from here.
     */
    private float touchDownX;
    private float touchDownY;

    private FloatingNaviViewListenerNotifier listener;

    /**
     * True from the first move past TOUCH_SLOP until the gesture ends; it decides click versus
     * drag and keeps onSizeChanged from relaying out mid-drag.
     */
    private volatile boolean dragging = false;
    /**
     * Keeps the dark drag background from being set again on every move event; it is reset at
     * touch down and at release.
     */
    private boolean darkBackgroundSet;
    private float maxDeltaX = 0f;
    private float maxDeltaY = 0f;
    private boolean overExitButton = false;

    private ICheckIntersect exitChecker;

    /**
     * Tests whether a screen point, the view's centre, lies on the exit target; used on each drag
     * move and on release.
     */
    public interface ICheckIntersect {
        boolean intersects(float pointX, float pointY);
    }

    public FloatingNaviView(@NonNull Context context) {
        super(context);
    }

    public FloatingNaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingNaviView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatingNaviView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onSnapComplete() {
        updateLayout();
    }

    /**
     * The side is recorded at once so applyPosition sees it, while the animation is posted to run
     * on a later pass of the UI thread.
     */
    private void snapToSide(int toPosition, float toY) {
        currentPosition = toPosition; // 更新当前位置
        post(() -> {
            animateToSide(toPosition, toY);
        });
    }

    /**
     * Example for the right edge: a 1080 px screen width, a 0 right margin and a 300 px wide view
     * give targetX 780; any gravity other than LEFT or RIGHT goes to x 0.
     */
    private void animateToSide(int toPosition, float toY) {
        int targetX;
        if (toPosition == Gravity.LEFT) {
            targetX = LEFT_MARGIN_PX;
        } else if (toPosition == Gravity.RIGHT) {
            targetX = ScreenUtils.getScreenWidth() - RIGHT_MARGIN_PX - getMeasuredWidth();
        } else {
            targetX = 0;
        }
        animateTo(targetX, toY, () -> onSnapComplete());
    }

    /**
     * Notifies listeners only when the hover state flips, not on every move event.
     */
    private void setOverExitButton(boolean overExit) {
        if (overExit != overExitButton) {
            overExitButton = overExit;
            listener.onVisibilityChanged(overExit);
        }
    }

    private FrameLayout.LayoutParams cachedLayoutParams;

    /**
     * Built once and cached, so margins configured later do not reach params already returned; the
     * top margin is raised to the status bar height when TOP_MARGIN_PX is smaller.
     */
    public FrameLayout.LayoutParams getFloatingNaviViewLayoutParams() {
        if (cachedLayoutParams != null) {
            return cachedLayoutParams;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int statusBarHeight = getStatusBarHeight();
        layoutParams.topMargin = TOP_MARGIN_PX >= statusBarHeight ? TOP_MARGIN_PX : statusBarHeight;
        layoutParams.leftMargin = LEFT_MARGIN_PX;
        layoutParams.setMarginStart(LEFT_MARGIN_PX);
        layoutParams.bottomMargin = BOTTOM_MARGIN_PX;
        cachedLayoutParams = layoutParams;
        return layoutParams;
    }

    /**
     * Set before a snap and cleared in onAnimationEnd; while it is true, onSizeChanged leaves the
     * position alone.
     */
    private volatile boolean animating = false;

    /**
     * Animates x and y over ANIMATION_DURATION ms, then clears animating and runs onEnd, which for
     * snaps leads to updateLayout.
     */
    private void animateTo(int targetX, float targetY, Runnable onEnd) {
        animating = true;
        animate()
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .x(targetX)
                .y(targetY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (onEnd != null) onEnd.run();
                    }
                })
                .start();
    }

    /**
     * Looks up the system status_bar_height dimen in the application resources and falls back to
     * the top activity's resources. Because 0 in cachedStatusBarHeight means not yet computed, a
     * lookup that yields 0 is repeated on every call.
     */
    private int getStatusBarHeight() {
        int result = 0;
        if (cachedStatusBarHeight == 0) {
            int resourceId = getContext().getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                LogUtils.logInfo(TAG, "getTotalScreenHeight() called statusBarHeight:" + result);
                result = getContext().getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            } else if (ActivityManager.getTopActivity() != null) {
                LogUtils.logInfo(TAG, "getTotalScreenHeight() called statusBarHeight:" + result);
                int topResourceId = ActivityManager.getTopActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
                result = topResourceId > 0 ? ActivityManager.getTopActivity().getResources().getDimensionPixelSize(topResourceId) : 0;
            } else {
                LogUtils.logInfo(TAG, "getTotalScreenHeight() called statusBarHeight:" + result);
            }
            cachedStatusBarHeight = result;
        }
        return cachedStatusBarHeight;
    }

    /**
     * Both caches are per instance and use 0 to mean not yet computed.
     */
    private int cachedTotalScreenHeight = 0;
    private int cachedStatusBarHeight = 0;

    /**
     * Status bar height plus ScreenUtils.getScreenHeight(), for example 75 + 2000 = 2075; it is
     * computed on first use and then stays fixed for this instance.
     */
    private int getTotalScreenHeight() {
        if (cachedTotalScreenHeight == 0) {
            int statusBarHeight = getStatusBarHeight();
            cachedTotalScreenHeight = statusBarHeight + ScreenUtils.getScreenHeight();
        }
        return cachedTotalScreenHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Relaying out here during a drag or snap would jump the view to its resting spot before
        // the gesture or animation finishes.
        if (!dragging && !animating)
            updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int screenHeight = getTotalScreenHeight();
        // screenWidth holds the view's own width from getWidth(), not the screen's; it is used to
        // centre the view under the finger and to find the view's centre point.
        int screenWidth = getWidth();
        int viewHeight = getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                darkBackgroundSet = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps parent views from taking over the gesture once it starts on this view.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - touchDownX;
                float deltaY = event.getY() - touchDownY;

                // Movement within TOUCH_SLOP of the down point is ignored, so a small jitter still
                // counts as a click.
                if (Math.abs(deltaX) > TOUCH_SLOP ||
                        Math.abs(deltaY) > TOUCH_SLOP) {
                    // onDragStart fires only once per gesture, on the move that first crosses the
                    // slop.
                    if (!dragging && listener != null) {
                        listener.onDragStart();
                    }
                    dragging = true;
                    applyDarkBackground();
                } else return true;
                // X follows the raw finger position with the view centred on it. Y moves by the
                // offset from the down point, which stays meaningful because the view moves along
                // with the finger.
                float targetX = event.getRawX() - screenWidth / 2;
                float targetY = getY() + deltaY;
                // Keeps the view between the side margins; for example, a 1080 px screen, a 300 px
                // view and a finger at raw x 1000 give 850, which is clamped to 780.
                if (targetX < LEFT_MARGIN_PX) {
                    targetX = LEFT_MARGIN_PX;
                } else if (targetX + screenWidth > ScreenUtils.getScreenWidth() - RIGHT_MARGIN_PX) {
                    targetX = ScreenUtils.getScreenWidth() - RIGHT_MARGIN_PX - screenWidth;
                }

                int statusBarHeight = getStatusBarHeight();
                // While dragging, Y may reach the status bar bottom and the screen bottom; the top
                // and bottom margins are applied only on release.
                if (targetY < statusBarHeight) {
                    targetY = statusBarHeight;
                } else if (targetY > screenHeight - viewHeight) {
                    targetY = screenHeight - viewHeight;
                }
                maxDeltaX = Math.max(Math.abs(touchDownX - targetX), maxDeltaX);
                maxDeltaY = Math.max(Math.abs(touchDownY - targetY), maxDeltaY);
                setX(targetX);
                setY(targetY);
                setOverExitButton(exitChecker != null && exitChecker.intersects(targetX + screenWidth / 2, targetY + viewHeight / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int screenCenter = ScreenUtils.getScreenWidth() / 2;
                if (dragging) {
                    // On release, Y comes from the view's current Y. It is
                    // then held inside the margins. For example, a 75 px bar plus a 372 px top
                    // margin gives a minimum of 447.
                    targetY = getY();
                    statusBarHeight = getStatusBarHeight();
                    if (targetY < statusBarHeight + TOP_MARGIN_PX) {
                        targetY = statusBarHeight + TOP_MARGIN_PX;
                    } else if (targetY + viewHeight > screenHeight - BOTTOM_MARGIN_PX) {
                        targetY = screenHeight - BOTTOM_MARGIN_PX - viewHeight;
                    }
                    destY = targetY;
                    // With no exit checker, or when the view's centre is off the target, onDragEnd
                    // fires and the view snaps. On the target, listeners get onHidden and the
                    // method returns without snapping; with no listener set, it snaps anyway.
                    if (!(exitChecker != null && exitChecker.intersects(getX() + screenWidth / 2, getY() + viewHeight / 2))) {
                        // 如果拖到了退出导航按钮上，则不回弹，直接退出导航
                        if (listener != null) listener.onDragEnd();
                    } else if (listener != null) {
                        listener.onHidden();
                        dragging = false;
                        darkBackgroundSet = false;
                        return true;
                    }
                    LogUtils.logInfo(TAG, "onTouchEvent() called with: statusBarHeight = [" + statusBarHeight + "] screenHeight = [" + screenHeight + "] totalHeight = [" + (statusBarHeight + screenHeight) + "] TOP_MARGIN_PX = [" + TOP_MARGIN_PX + "] BOTTOM_MARGIN_PX = [" + BOTTOM_MARGIN_PX + "] getHeight() = [" + viewHeight + "] destY = [" + targetY + "]");
                    // Set here, before the posted animation starts, so that a size change in the
                    // gap does not relayout the view.
                    animating = true;
                    // The side is chosen by where the finger is lifted relative to the screen
                    // centre, not by where the view is.
                    if (event.getRawX() > screenCenter) {
                        snapToSide(Gravity.RIGHT, targetY);
                    } else {
                        snapToSide(Gravity.LEFT, targetY);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                    if (listener != null) {
                        listener.onClick(this);
                    }
                }
                dragging = false;
                darkBackgroundSet = false;
                return true;
        }
        return true;
    }

    /**
     * Puts the view at its resting place for currentPosition and destY and sets the matching side
     * background; it runs after each snap and on size changes outside a gesture.
     */
    public void updateLayout() {
        applyPosition();
        updateBackground();
    }

    public boolean isDragging() {
        return dragging;
    }

    private void logLocation() {
        int[] locationY = new int[2];
        this.getLocationOnScreen(locationY);
        LogUtils.logInfo(TAG, "更新导航悬浮窗:" + GsonUtil.toJson(this.getLayoutParams()));
        LogUtils.logWithStack(TAG, "mFloatingNaviView location: x = "
                + locationY[0] + ", getX = " + this.getX() + ", getLeft = " + this.getLeft()
                + ", getTranslationX = " + this.getTranslationX()
                + ", y = " + locationY[1] + ", getY = " + this.getY() + ", getTop = " + this.getTop()
                + ", getTranslationY = " + this.getTranslationY() + ", sCurrentPosition = " + currentPosition);
    }

    /**
     * The initial getX() value is overwritten in both branches, so x depends only on
     * currentPosition; Y is destY clamped as on release.
     */
    private void applyPosition() {
        // 保持X不变（根据left/right），Y位置自由移动
        float x = getX();
        int y = (int) destY;
        int viewWidth = this.getWidth();

        int targetX;

        if (currentPosition == Gravity.LEFT) {
            targetX = LEFT_MARGIN_PX;
            x = targetX;
        } else {
            targetX = ScreenUtils.getScreenWidth() - RIGHT_MARGIN_PX - viewWidth;
            x = targetX;
        }

        int viewHeight = this.getHeight();
        int screenHeight = getTotalScreenHeight();
        int statusBarHeight = getStatusBarHeight();
        if (y < statusBarHeight + TOP_MARGIN_PX) {
            y = statusBarHeight + TOP_MARGIN_PX;
        } else if (y + viewHeight > screenHeight - BOTTOM_MARGIN_PX) {
            y = screenHeight - BOTTOM_MARGIN_PX - viewHeight;
        }

        setX(x);
        setY(y);
        logLocation();

    }

    /**
     * Applies only while dragging and only once per gesture.
     */
    private void applyDarkBackground() {
        if (!dragging) return;
        if (!darkBackgroundSet) {
            setBackgroundResource(ResourceProxy.DrawableXml.mtnv_bg_round_rect_dark);
            darkBackgroundSet = true;
        }
    }

    /**
     * A view on the LEFT gets the drawable named round_right and any other side gets the one named
     * round_left.
     */
    private void updateBackground() {
        if (currentPosition == Gravity.LEFT) {
            setBackgroundResource(ResourceProxy.DrawableXml.mtnv_bg_round_right_rect_dark);
        } else {
            setBackgroundResource(ResourceProxy.DrawableXml.mtnv_bg_round_left_rect_dark);
        }
    }

    /**
     * 设置小组件在屏幕四个方向的边距，单位是px
     * @param topMargin 相对于屏幕顶部的距离
     * @param rightMargin 相对于屏幕右侧的距离
     * @param bottomMargin 相对于屏幕底部的距离
     * @param leftMargin 相对于屏幕左侧的距离
     */
    public static void configureMargins(int topMargin, int rightMargin, int bottomMargin, int leftMargin) {
        // Each margin outside 0 to the screen size (width for left and right, height for top and
        // bottom) becomes 0 rather than being clamped; for example, rightMargin 2000 on a 1080 px
        // screen gives 0. Layout params already cached keep their old margins.
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        if (rightMargin < 0 || rightMargin > screenWidth) {
            rightMargin = 0;
        }
        if (bottomMargin < 0 || bottomMargin > screenHeight) {
            bottomMargin = 0;
        }
        if (leftMargin < 0 || leftMargin > screenWidth) {
            leftMargin = 0;
        }
        if (topMargin < 0 || topMargin > screenHeight) {
            topMargin = 0;
        }
        TOP_MARGIN_PX = topMargin;
        RIGHT_MARGIN_PX = rightMargin;
        BOTTOM_MARGIN_PX = bottomMargin;
        LEFT_MARGIN_PX = leftMargin;
    }

    /**
     * With a null checker, the hover test is always false and every drag release ends in onDragEnd
     * and a snap.
     */
    public void setExitChecker(ICheckIntersect exitChecker) {
        this.exitChecker = exitChecker;
    }

    public void setFloatingViewListenerNotifier(FloatingNaviViewListenerNotifier listener) {
        this.listener = listener;
    }

}
