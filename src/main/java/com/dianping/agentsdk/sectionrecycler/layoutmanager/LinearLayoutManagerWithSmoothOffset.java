/*
 * A linear layout manager that adds offset-aware smooth scrolling plus switches for vertical
 * scrolling, focus-driven scrolling and extra layout space. Every scrollToPositionOffset variant
 * ends in scrollToPositionOffsetWithDurationAndListeners: a jump goes to
 * scrollToPositionWithOffset, while a smooth scroll builds a new LinearSmoothScrollerWithOffset.
 * All of those scrollers share one SmoothScrollEventHelper and notify it on start, on each seek
 * step and on stop. The RecyclerView reference comes from onAttachedToWindow and is cleared on
 * detach, so a smooth scroll started while detached runs without registering the helper as a
 * scroll listener.
 */
package com.dianping.agentsdk.sectionrecycler.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.bridge.feature.LinearLayoutManagerExtraSpaceInterface;
import com.dianping.shield.feature.IFocusChildScrollWhenBack;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.shield.sectionrecycler.ShieldLayoutManagerInterface;
import com.dianping.shield.sectionrecycler.WrapContentLinearLayoutManager;
import com.dianping.shield.sectionrecycler.layoutmanager.SmoothScrollEventHelper;

import java.util.ArrayList;

public class LinearLayoutManagerWithSmoothOffset extends WrapContentLinearLayoutManager implements ShieldLayoutManagerInterface, IFocusChildScrollWhenBack, LinearLayoutManagerExtraSpaceInterface {
    /**
     * Pixels returned by getExtraLayoutSpace until setExtraLayoutSpace replaces it, so
     * LinearLayoutManager lays out children this far beyond the visible area.
     */
    public static final int DEFAULT_EXTRA_LAYOUT_SPACE = 800;
    /**
     * Combined with the superclass check in canScrollVertically; false also makes the scroller's
     * vertical snap distance zero, since calculateDyToMakeVisible asks this manager.
     */
    private boolean verticalScrollEnabled = true;
    /**
     * One helper reused by every smooth scroll from this manager; each start replaces its
     * RecyclerView and listener list.
     */
    protected SmoothScrollEventHelper scrollEventHelper = new SmoothScrollEventHelper();
    /**
     * Set in onAttachedToWindow and nulled in onDetachedFromWindow, so it is null whenever the
     * manager is not attached.
     */
    protected RecyclerView recyclerView;
    /**
     * Read by requestChildRectangleOnScreen; true lets the superclass handle focus-driven
     * scrolling.
     */
    protected boolean focusChildScrollEnabled = true;
    protected Context context;
    private int extraLayoutSpace = DEFAULT_EXTRA_LAYOUT_SPACE;

    public Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public LinearLayoutManagerWithSmoothOffset(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setContext(context);
    }

    /**
     * Defaults to a vertical, non-reversed layout.
     */
    public LinearLayoutManagerWithSmoothOffset(Context context) {
        super(context, VERTICAL, false);
        setContext(context);
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    //有偏移的平滑滚动
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        // Uses duration 0 and no listeners; the scrollToPositionOffset entry points pass -1
        // instead, and the scroller receives whichever value unchanged.
        startSmoothScrollWithOffset(position, offset, 0, null);
    }

    public void startSmoothScrollWithOffset(int position, int offset, float duration, ArrayList<OnSmoothScrollListener> listeners) {
        if (recyclerView != null) {
            // Registers the helper for the RecyclerView's scroll callbacks during this scroll;
            // skipped when detached, and the helper then gets a null RecyclerView.
            recyclerView.addOnScrollListener(scrollEventHelper);
        }
        scrollEventHelper.setRecyclerView(recyclerView);
        scrollEventHelper.setListeners(listeners);
        // A fresh scroller per call, carrying the offset and the shared helper; passing this
        // manager makes the scroller measure against it, so canScrollVertically here governs its
        // vertical distance.
        TopLinearLayoutManager.TopLinearSmoothScroller topLinearSmoothScroller = new LinearSmoothScrollerWithOffset(getContext(),this, offset,
                scrollEventHelper,
                recyclerView);
        topLinearSmoothScroller.setScrollDuration(duration);
        topLinearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(topLinearSmoothScroller);
    }

    /**
     * Smooth scroller that lands the target at the start edge shifted by offset, shortens the
     * interim step when scrolling back toward the start near the top, and reports its lifecycle to
     * the event helper.
     */
    protected static class LinearSmoothScrollerWithOffset extends TopLinearLayoutManager.TopLinearSmoothScroller {
        protected int offset;
        /**
         * Threshold in pixels on the current scroll offset: when scrolling toward the start with
         * the list scrolled no more than this, the interim step becomes exactly that offset.
         */
        private final int maxOffset = 500;
        protected SmoothScrollEventHelper eventHelper;
        private RecyclerView recyclerView;

        /**
         * Leaves offset at 0 and helper and RecyclerView null, so no events are reported and the
         * interim step is never shortened.
         */
        public LinearSmoothScrollerWithOffset(Context context, @NonNull LinearLayoutManager linearLayoutManager) {
            super(context, linearLayoutManager);
        }

        public LinearSmoothScrollerWithOffset(Context context, @NonNull LinearLayoutManager linearLayoutManager, int offset, SmoothScrollEventHelper helper, RecyclerView recyclerView) {
            super(context, linearLayoutManager);
            this.offset = offset;
            this.eventHelper = helper;
            this.recyclerView = recyclerView;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Both of these results are passed as the snap preference in onTargetFound; the horizontal one goes to
         * calculateDxToMakeVisible and the vertical one to calculateDyToMakeVisible.
         */
        @Override
        protected int getHorizontalSnapPreference() {
            // -1 is LinearSmoothScroller's SNAP_TO_START, so the target's leading edge is aligned
            // to the start of the padded area.
            return -1;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }

        @Override
        protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            // Superclass seek logic runs first; the helper is then told scrolling is under way on
            // every seek step while the target is not yet laid out.
            super.onSeekTargetStep(dx, dy, state, action);
            if (eventHelper != null) {
                eventHelper.startScrolling();
            }
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the linear layout manager, which gives a vector pointing toward the
            // target, or null when it has no children.
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int calculateDyToMakeVisible(View view, int snapPreference) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null || !layoutManager.canScrollVertically()) {
                return 0;
            }
            // The item box includes its margins and the target area excludes padding; e.g. top
            // 300, top margin 10, padding 0 gives a box start of 290 and, with SNAP_TO_START, a
            // result of -290.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int top = view.getTop() - params.topMargin;
            final int bottom = view.getBottom() + params.bottomMargin;
            final int start = layoutManager.getPaddingTop();
            final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            return calculateDtToFit(top, bottom, start, end, snapPreference);
        }

        @Override
        protected void onStart() {
            super.onStart();
            if (this.eventHelper != null) {
                // Paired with requestStop in onStop; both run after the superclass handling.
                this.eventHelper.startSmoothScroll();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (this.eventHelper != null) {
                this.eventHelper.requestStop();
            }
        }

        @Override
        protected void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action) {
            //重要方法，平滑滚动时每一屏滚动实际位移距离，这里能拿到：滚动方向及方向向量上的坐标信息
            super.updateActionForInterimTarget(action);
            // Recomputed after super so the scroll direction is known; a null or zero vector
            // leaves super's action untouched.
            PointF pointF = computeScrollVectorForPosition(getTargetPosition());
            if (pointF == null || (pointF.x == 0 && pointF.y == 0)) {
                return;
            }
            // Scales the vector to unit length, so its sign carries the direction.
            normalize(pointF);
            int dy = Math.abs(action.getDy());
            int dx = Math.abs(action.getDx());
            int time = 0;
            if (layoutManager.getOrientation() == VERTICAL) {
                int scrollDistance = dy;
                // A negative y means the target lies before the first child, so the list is
                // scrolling back toward its start.
                if (pointF.y < 0f) {
                    // 向上滚动且已滚动距离不超过maxOffset时，只滚动已滚动的距离
                    if (recyclerView != null) {
                        int computeOffset = recyclerView.computeVerticalScrollOffset();
                        // Example: scrolled 320 px from the top and super asks for 12000 px; 320
                        // <= 500, so the step becomes 320, setDy gets -320 and the duration covers
                        // 320 px.
                        if (computeOffset <= maxOffset) {
                            scrollDistance = computeOffset;
                        }
                    }
                }
                // A zero offset, already at the top, keeps super's distance instead of making a
                // zero step.
                if (scrollDistance > 0) {
                    dy = scrollDistance;
                }
                action.setDy((int) pointF.y * dy);
                // Duration follows the chosen distance, so a shortened step also runs for less
                // time.
                time = dy;
            } else if (layoutManager.getOrientation() == HORIZONTAL) {
                //同上，和dy对称
                int scrollDistance = dx;
                // Horizontal counterpart of the vertical branch, using the horizontal scroll
                // offset.
                if (pointF.x < 0f) {
                    if (recyclerView != null) {
                        int computeOffset = recyclerView.computeHorizontalScrollOffset();
                        if (computeOffset <= maxOffset) {
                            scrollDistance = computeOffset;
                        }
                    }
                }
                if (scrollDistance > 0) {
                    dx = scrollDistance;
                }
                action.setDx((int) pointF.x * dx);
                time = dx;
            }
            // Clamped to at least 1 ms so the action always has a positive duration; the linear
            // interpolator keeps the step at constant speed.
            action.setDuration(Math.max(1, calculateTimeForScrolling(time)));
            action.setInterpolator(mLinearInterpolator);
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            // Starts from the requested offset along the layout axis, then adds the snap distance.
            int dtx = 0;
            int dty = 0;
            if (layoutManager.getOrientation() == VERTICAL) {
                dty = offset;
            }else if (layoutManager.getOrientation() == HORIZONTAL) {
                dtx = offset;
            }
            dtx += calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
            // Example, vertical: target top 300, padding 0, offset 100 gives 100 + (0 - 300) =
            // -200; update(-dtx, -dty) then scrolls 200 px, leaving the target 100 px below the
            // start edge. getVerticalExtraOffset is added in either orientation.
            dty += calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
            dty += getVerticalExtraOffset();
            final int distance = (int) Math.sqrt(dtx * dtx + dty * dty);
            final int time = calculateTimeForDeceleration(distance);
            // A zero decelerate time, e.g. when the target already sits at the offset, leaves the
            // action unchanged.
            if (time > 0) {
                action.update(-dtx, -dty, time, mDecelerateInterpolator);
            }
        }

    }

    @Override
    public boolean canScrollVertically() {
        // Both flags must allow it; when this returns false, RecyclerView ignores vertical drags
        // and flings.
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void scrollToPositionOffset(int position, int offset, boolean smooth) {
        scrollToPositionOffsetWithDuration(position, offset, smooth, -1);
    }

    @Override
    public void scrollToPositionOffsetWithDuration(int position, int offset, boolean smooth, float duration) {
        scrollToPositionOffsetWithDurationAndListeners(position, offset, smooth, duration, null);
    }

    @Override
    public void scrollToPositionOffsetWithListeners(int position, int offset, boolean smooth, ArrayList<OnSmoothScrollListener> listeners) {
        scrollToPositionOffsetWithDurationAndListeners(position, offset, smooth, -1, listeners);
    }

    @Override
    public void scrollToPositionOffsetWithDurationAndListeners(int position, int offset, boolean smooth, float duration, ArrayList<OnSmoothScrollListener> listeners) {
        // smooth picks the animated scroller with duration and listeners; otherwise the manager
        // jumps via scrollToPositionWithOffset and ignores duration and listeners.
        if (smooth) {
            startSmoothScrollWithOffset(position, offset, duration, listeners);
        } else {
            scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    public int getFirstVisiblePosition(boolean includeFrozenSection) {
        // With the flag, only fully visible items count, so a partly visible first item is
        // skipped; both calls return RecyclerView.NO_POSITION when no item qualifies.
        if (includeFrozenSection) {
            return findFirstCompletelyVisibleItemPosition();
        } else {
            return findFirstVisibleItemPosition();
        }
    }

    @Override
    public int getLastVisiblePosition(boolean includeFrozenSection) {
        // Same rule as getFirstVisiblePosition, counted from the end.
        if (includeFrozenSection) {
            return findLastCompletelyVisibleItemPosition();
        } else {
            return findLastVisibleItemPosition();
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        // Cleared before super so later smooth scrolls neither register the helper on nor hand it
        // this RecyclerView.
        this.recyclerView = null;
        super.onDetachedFromWindow(recyclerView, recycler);
    }

    @Override
    public void setFocusChildScrollEnabled(boolean enable) {
        this.focusChildScrollEnabled = enable;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        if (!focusChildScrollEnabled) {
            // Returning false reports that no scroll was made, so a focused child is not scrolled
            // into view.
            return false;
        } else {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
    }

    @Override
    public void setExtraLayoutSpace(int padding) {
        this.extraLayoutSpace = padding;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Read by LinearLayoutManager's default extra-space calculation on layout passes.
        return extraLayoutSpace;
    }
}
