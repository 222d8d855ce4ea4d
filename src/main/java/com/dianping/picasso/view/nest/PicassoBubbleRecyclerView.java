/*
 * Decides, one touch event at a time, whether a vertical or horizontal list keeps a drag or hands
 * it to an enclosing scroll container that implements the same bubbling interface.
 * dispatchTouchEvent records where the gesture started and where the last event was, and the
 * intercept and touch handlers compare each new point against those to find the drag's axis and
 * its step direction. When the drag runs across this list's axis, or runs past an edge the list
 * cannot scroll beyond, the code walks up the parents and frees the nearest ancestor with a
 * matching axis to take the gesture. The bubbling flag set on this view is copied to every
 * bubble-aware ancestor when the view is attached, and again on each later change.
 */
package com.dianping.picasso.view.nest;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PicassoBubbleRecyclerView extends RecyclerView implements PicassoEventBubbleInterface {
    /**
     * Down coordinates are set on ACTION_DOWN; the last coordinates are written only after
     * super.dispatchTouchEvent returns, so during intercept and touch handling they still hold the
     * previous event's point.
     */
    private float xDown = 0, yDown = 0, xLast = 0, yLast = 0;
    private int touchSlop;//touch时候的滑动阈值
    private final boolean DEBUG = false;
    protected boolean enableEventBubble;//是否使能事件传递
    protected String captureEventOnEdge;//边界事件是否消费

    public PicassoBubbleRecyclerView(Context context) {
        this(context, null);
    }

    public PicassoBubbleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicassoBubbleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Drags shorter than this many pixels on the dominant axis count as neither direction.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Identity hash rather than hashCode, so an override of hashCode does not change the value;
     * formatted as lowercase hex.
     */
    protected String hashCodeToHexString() {
        return Integer.toHexString(System.identityHashCode(this));
    }

    public void setCaptureEventOnEdge(String captureEventOnEdge) {
        this.captureEventOnEdge = captureEventOnEdge;
    }

    /**
     * 查找可用的父ScrollView，将事件交给父级
     */
    private void requestParentDisallowInterceptTouchEvent(int orientation) {
        ViewParent tempParent = getParent();
        // Lets the direct parent intercept again before the search, undoing any earlier disallow
        // from this view.
        tempParent.requestDisallowInterceptTouchEvent(false);
        while (tempParent != null) {
            // 如果不是ScrollView就继续向上遍历
            if (tempParent instanceof PicassoEventBubbleInterface) {
                PicassoEventBubbleInterface scrollView = (PicassoEventBubbleInterface) (tempParent);
                // An ancestor qualifies when its axis matches or it reports -1, and it says
                // scrolling is enabled; blocking interception at that ancestor's own parent leaves
                // the gesture with that ancestor.
                if ((scrollView.orientation() == orientation || scrollView.orientation() == -1) && scrollView.isScrollEnabled()) {
                    if (tempParent.getParent() != null) {
                        tempParent.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
            }
            tempParent = tempParent.getParent();
        }
    }

    /**
     * Copies this view's flag to every bubble-aware ancestor up to the root, not just the nearest.
     */
    private void setParentEventBubbleEnable() {
        ViewParent tempParent = getParent();
        while (tempParent != null) {
            if (tempParent instanceof PicassoEventBubbleInterface) {
                ((PicassoEventBubbleInterface) tempParent).setEventBubbleEnable(enableEventBubble);
            }
            tempParent = tempParent.getParent();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                xDown = x;
                yDown = y;
                break;
        }
        // The super call runs the intercept and touch handlers, which read xLast and yLast as the
        // previous point.
        boolean result = super.dispatchTouchEvent(ev);
        xLast = x;
        yLast = y;
        return result;
    }

    protected boolean moveVertical(float x, float y, float xDown, float yDown) {
        return Math.abs(y - yDown) > Math.abs(x - xDown) && Math.abs(y - yDown) > touchSlop;
    }

    protected boolean moveHorizontal(float x, float y, float xDown, float yDown) {
        return Math.abs(x - xDown) > Math.abs(y - yDown) && Math.abs(x - xDown) > touchSlop;
    }

    /**
     * Measured from the down point, so a drag must pass touchSlop along this view's axis and
     * outweigh the other axis.
     */
    protected boolean moveCorrectDirection(float x, float y, float xDown, float yDown) {
        return orientation() == HORIZONTAL ? moveHorizontal(x, y, xDown, yDown) : moveVertical(x, y, xDown, yDown);
    }

    protected boolean moveIncorrectDirection(float x, float y, float xDown, float yDown) {
        return orientation() == HORIZONTAL ? moveVertical(x, y, xDown, yDown) : moveHorizontal(x, y, xDown, yDown);
    }

    /**
     * x greater than xLast means the finger moved toward the start; with the list already at its
     * start (canScrollHorizontally(-1) false) the drag is past the head edge, and the same holds
     * for the end.
     */
    protected boolean moveOutOfXRange(float x, float xLast) {
        boolean moveOutStart = x > xLast && !canScrollHorizontally(-1);
        boolean moveOutEnd = x < xLast && !canScrollHorizontally(1);
        // Being at an edge counts as out of range only when bounce is disabled on that side.
        return (moveOutStart && !isHeadBounceEnabled()) || (moveOutEnd && !isFootBounceEnabled());
    }

    protected boolean moveOutOfYRange(float y, float yLast) {
        boolean moveOutStart = y > yLast && !canScrollVertically(-1);
        boolean moveOutEnd = y < yLast && !canScrollVertically(1);
        return (moveOutStart && !isHeadBounceEnabled()) || (moveOutEnd && !isFootBounceEnabled());
    }

    protected boolean moveOutOfRange(float x, float y, float xLast, float yLast) {
        return orientation() == HORIZONTAL ? moveOutOfXRange(x, xLast) : moveOutOfYRange(y, yLast);
    }

    protected boolean shouldCaptureOnEdge(float x, float y, float xLast, float yLast, int orientation) {
        // A null or empty setting never captures; "all" captures at either edge regardless of
        // direction.
        if (TextUtils.isEmpty(captureEventOnEdge)) {
            return false;
        }
        if (TextUtils.equals(captureEventOnEdge, "all")) {
            return true;
        }
        boolean checkStart = false;
        if (orientation == HORIZONTAL) {
            checkStart = x > xLast && !canScrollHorizontally(-1);
        } else {
            checkStart = y > yLast && !canScrollVertically(-1);
        }
        // Example for a vertical list at its top: yLast 290 and y 300 is a downward step with no
        // upward scroll left, so "head" captures; any value other than head, foot or all returns
        // false.
        if (TextUtils.equals(captureEventOnEdge, "head") && checkStart) {
            return true;
        }
        boolean checkEnd = false;
        if (orientation == HORIZONTAL) {
            checkEnd = xLast > x && !canScrollHorizontally(1);
        } else {
            checkEnd = yLast > y && !canScrollVertically(1);
        }
        if (TextUtils.equals(captureEventOnEdge, "foot") && checkEnd) {
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setParentEventBubbleEnable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With bubbling off, the stock RecyclerView interception applies unchanged.
        if (!enableEventBubble) {
            return super.onInterceptTouchEvent(ev);
        }
        // The base isScrollEnabled returns false, so with bubbling on this class never intercepts
        // unless a subclass overrides it.
        if (!isScrollEnabled()) {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        // Defaults to true, so the move branches that break early intercept the gesture and route
        // it to onTouchEvent.
        boolean result = true;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                result = super.onInterceptTouchEvent(ev);
                // Blocks the parent from taking the initial moves; onTouchEvent re-enables it once
                // the drag turns out to belong to an ancestor.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the list is already dragging it keeps the gesture through RecyclerView's
                // normal handling.
                if (getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    result = super.onInterceptTouchEvent(ev);
                    break;
                }
                if (moveCorrectDirection(x, y, xDown, yDown)) {
                    // Intercepting even past an edge lets onTouchEvent decide whether to capture
                    // the edge drag or hand it upward.
                    if (moveOutOfRange(x, y, xLast, yLast)){
                        break;
                    } else {
                        result = super.onInterceptTouchEvent(ev);
                        break;
                    }
                } else if (moveIncorrectDirection(x, y, xDown, yDown)){
                    break;
                }
                // Still within touchSlop, or with both axes equal: neither direction is
                // established, so this view does not intercept yet.
                result = false;
                break;
            default:
                result = super.onInterceptTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!enableEventBubble) {
            return super.onTouchEvent(e);
        }
        if (!isScrollEnabled()) {
            return false;
        }
        final float x = e.getX();
        final float y = e.getY();
        boolean result = true;
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(e);
                break;
            case MotionEvent.ACTION_MOVE:
                // A cross-axis drag not yet dragging the list goes to the nearest ancestor
                // scrolling on the other axis, and super.onTouchEvent is skipped for this event.
                if (moveIncorrectDirection(x, y, xDown, yDown) && getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    requestParentDisallowInterceptTouchEvent(orientation() == HORIZONTAL ? VERTICAL : HORIZONTAL);
                } else if (moveOutOfRange(x, y, xLast, yLast)){
                    // At an unscrollable edge the drag stays here if the edge setting says to
                    // capture, otherwise it goes to an ancestor on the same axis; either way
                    // RecyclerView still receives the event.
                    if (shouldCaptureOnEdge(x, y, xLast, yLast, orientation())) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        requestParentDisallowInterceptTouchEvent(orientation());
                    }
                    result = super.onTouchEvent(e);
                } else {
                    // A normal in-range drag along this view's axis keeps blocking the parent so
                    // it cannot take over mid-scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    result = super.onTouchEvent(e);
                }
                break;
            default:
                result = super.onTouchEvent(e);
                break;
        }
        return result;
    }

    /**
     * Subclasses override these two; returning false makes every reached edge count as out of
     * range.
     */
    protected boolean isHeadBounceEnabled() {
        return false;
    }

    protected boolean isFootBounceEnabled() {
        return false;
    }

    /**
     * Returns false here, which makes both touch handlers decline events while bubbling is
     * enabled; subclasses are expected to report their real state.
     */
    @Override
    public boolean isScrollEnabled() {
        return false;
    }

    @Override
    public int orientation() {
        return VERTICAL;
    }

    @Override
    public void setEventBubbleEnable(boolean enableEventBubble) {
        this.enableEventBubble = enableEventBubble;
        // Before attachment the parent chain is not in place; onAttachedToWindow performs the same
        // propagation later.
        if (isAttachedToWindow()) {
            setParentEventBubbleEnable();
        }
    }
}
