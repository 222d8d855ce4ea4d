/*
 * Wraps a scrollable child in a vertical layout, with an optional loading header above it, and
 * turns a vertical drag at the child's edge into a refresh. Touch handling runs in two stages:
 * onInterceptTouchEvent watches moves until one passes the touch slop in an allowed direction and
 * sets pulling, after which onTouchEvent turns finger travel into pullHeight through
 * setPullHeight. Letting go at or beyond triggerHeight calls startRefreshing, which blocks further
 * interception until finishRefreshing or reset clears the refreshing flag; a shorter release or a
 * cancel closes the header.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.shield.component.widgets.internal.GCLoadingView;
import com.dianping.shield.preload.ShieldPreloadInterface;

/**
 * A view that a list sits in and that refreshes it when pulled: pulled down at the list's top (or up
 * at its end), the header loading view opens by half the finger's travel; let go past the trigger
 * height, the refresh listener is told and the header stays open until finishRefreshing.
 */
public abstract class GCPullToRefreshBase<T extends View> extends LinearLayout implements ShieldPreloadInterface {

    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(GCPullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so the header opens half as far as the finger moves.
     */
    private static final float FRICTION = 2.0f;

    protected T refreshableView;
    private GCLoadingView headerLoadingView;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;
    /**
     * Pull distance in pixels needed to refresh: 60 dp, e.g. 180 px at density 3.
     */
    private int triggerHeight;
    private float downY;
    private boolean pulling;
    private boolean pullingDown;
    private int pullHeight;

    public GCPullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public GCPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GCPullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    /** The given list is the refreshable view; the caller runs init once it has stored it. */
    public GCPullToRefreshBase(Context context, T refreshableView) {
        super(context);
    }

    protected void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        // A child that already has a parent cannot be added to another, so it is detached first.
        if (refreshableView.getParent() instanceof ViewGroup) {
            ((ViewGroup) refreshableView.getParent()).removeView(refreshableView);
        }
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setHeaderLoadingView(GCLoadingView loadingView) {
        if (headerLoadingView != null) {
            removeView(headerLoadingView);
        }
        headerLoadingView = loadingView;
        if (loadingView != null) {
            // Index 0 places the header above the list; its starting height matches the current
            // downward pull, so a swap mid-pull keeps the same opening.
            addView(loadingView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, pullingDown ? pullHeight : 0));
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh and closes the header (at once; smooth asks for no animation here). */
    public void finishRefreshing(boolean smooth) {
        refreshing = false;
        if (headerLoadingView != null) {
            headerLoadingView.onComplete();
        }
        // Passing false changes only the height and leaves the header's pull progress as it was.
        setPullHeight(0, false);
    }

    private boolean canPullDown() {
        return (mode == Mode.PULL_DOWN_TO_REFRESH || mode == Mode.BOTH) && isReadyForPullStart();
    }

    private boolean canPullUp() {
        return (mode == Mode.PULL_UP_TO_REFRESH || mode == Mode.BOTH) && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled nothing is intercepted, so touches go straight to the list.
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the ACTION_DOWN point; a move must exceed the scaled touch
                // slop, and the list must report it is at the matching edge, before the gesture is
                // claimed.
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dy > slop && canPullDown()) {
                    pulling = true;
                    pullingDown = true;
                } else if (dy < -slop && canPullUp()) {
                    pulling = true;
                    pullingDown = false;
                }
                break;
            default:
                break;
        }
        // Once pulling is set this returns true, so the rest of the gesture comes to onTouchEvent
        // here instead of to the list.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Pull height is the finger travel in the pull direction divided by FRICTION,
                // floored at 0: with triggerHeight 180, a 300 px drag gives 150 and progress 0.83;
                // moving back past the start point gives 0.
                setPullHeight((int) Math.max(0, (pullingDown ? dy : -dy) / FRICTION), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Only a lift at or beyond triggerHeight refreshes; a cancel always resets, even
                // when pulled far enough.
                if (ev.getAction() == MotionEvent.ACTION_UP && pullHeight >= triggerHeight) {
                    startRefreshing();
                } else {
                    if (headerLoadingView != null) {
                        headerLoadingView.onRelease();
                        headerLoadingView.onReset();
                    }
                    setPullHeight(0, false);
                }
                return true;
            default:
                // Other actions of a claimed gesture are consumed too, so the list does not see
                // them.
                return true;
        }
    }

    /** Starts a refresh as a full pull down would: the header opens and the listener is told. */
    public void startRefreshing() {
        refreshing = true;
        // Opens to exactly the trigger height without a progress update; the refreshing flag set
        // above keeps new drags from being intercepted in the meantime.
        setPullHeight(triggerHeight, false);
        if (headerLoadingView != null) {
            headerLoadingView.onRefreshing();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void setPullHeight(int height, boolean fromFinger) {
        pullHeight = height;
        if (fromFinger && headerLoadingView != null) {
            // Progress is pullHeight over triggerHeight and goes past 1 when pulled beyond it,
            // e.g. 270 of 180 gives 1.5.
            headerLoadingView.setPullProgress((float) height / triggerHeight);
        }
        // The header's height follows only a downward pull; an upward pull still records
        // pullHeight, which alone decides whether the release refreshes.
        if (headerLoadingView != null && pullingDown) {
            ViewGroup.LayoutParams params = headerLoadingView.getLayoutParams();
            params.height = height;
            headerLoadingView.setLayoutParams(params);
        }
    }

    /** The base holds no themed views of its own; a subclass re-reads its theme here. */
    public void onThemeChanged() {
    }

    @Override
    public void onPreload() {
    }

    @Override
    public void reset() {
        // Ends any running refresh before clearing the listener, then restores the same default
        // mode the field starts with, so the view can be reused.
        if (refreshing) {
            finishRefreshing(false);
        }
        refreshListener = null;
        mode = Mode.PULL_DOWN_TO_REFRESH;
    }
}
