// Stand-in for the Shield page container's list widget: the header-wrapping RecyclerView a Shield page lays its modules out in,
// with its touch, intercept, drag, first-item, scroll-change and content-offset hooks, and the page's list settings
// (refresh and pull switches, insets, offsets) held for the page.
package com.dianping.shield.component.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.agentsdk.adapter.MergeRecyclerAdapter;
import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.agentsdk.pagecontainer.OnTopParamsChangeListener;
import com.dianping.agentsdk.sectionrecycler.section.SectionAdapter;
import com.dianping.shield.component.interfaces.OnDidInterceptTouchListener;
import com.dianping.shield.component.interfaces.OnDragStatusListener;
import com.dianping.shield.component.interfaces.OnInterceptTouchListener;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.voyager.widgets.container.secondfloor.WrapRecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView that passes its touch and scroll events to the hooks a page sets and keeps the
 * page's list settings. While scrolling is frozen, touches are neither intercepted nor handled.
 * Otherwise the intercept hook, then each touch listener in turn, may claim an event before the
 * list does. Each scroll reports the new offsets, any change in whether the list is at its top,
 * and the first visible row. reset drops the touch and scroll hooks but keeps the settings and the
 * loading listeners.
 */
public class PageContainerRecyclerView extends WrapRecyclerView {

    private final ArrayList<View.OnTouchListener> touchListeners = new ArrayList<>();
    private final ArrayList<OnDragStatusListener> dragStatusListeners = new ArrayList<>();
    private OnInterceptTouchListener interceptTouchListener;
    private OnDidInterceptTouchListener didInterceptTouchListener;
    private FirstItemScrollListener firstItemScrollListener;
    private OnScrollChangedListener scrollChangedListener;
    private ContentOffsetListener contentOffsetListener;
    private final ArrayList<OnTopParamsChangeListener> topParamsChangeListeners = new ArrayList<>();
    private boolean inTop = true;
    private PageLoadingListener pageLoadingListener;
    private PageLoadFinishListener pageLoadFinishListener;
    private ScDampingEmptyHeaderView.ViewHeightChangedAnimListener viewHeightChangedAnimListener;
    private boolean refreshEnabled = true;
    private boolean pullExtraEnable = true;
    private boolean offsetChangeWithDisableScrollEnable;
    private boolean scrollEnabled = true;
    private int autoOffset;
    private int contentInset;
    private int headerViewOrgHeight;
    private int updateDuration;
    private float flingVelocityX;
    private float flingVelocityY;

    public PageContainerRecyclerView(Context context) {
        super(context);
    }

    public PageContainerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHeaderCount() {
        return getHeaderCounts();
    }

    /** The section and row of a list position, through the merged piece adapters; (-1, -1) when none holds it. */
    public Pair<Integer, Integer> getSectionRowPosition(int position) {
        if (getAdapter() instanceof MergeRecyclerAdapter) {
            MergeRecyclerAdapter.LocalAdapter local = ((MergeRecyclerAdapter<?>) getAdapter()).getLocalAdapter(position - getHeaderCounts());
            if (local != null && local.adapter instanceof SectionAdapter) {
                Pair<Integer, Integer> pair = ((SectionAdapter) local.adapter).findSectionItem(local.localPosition);
                if (pair != null) {
                    return pair;
                }
            }
        }
        return new Pair<>(-1, -1);
    }

    public View findViewAtPosition(int position) {
        return getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
    }

    public int findChildPosition(View child) {
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    public void addOnTouchListener(View.OnTouchListener listener) {
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void removeOnTouchListener(View.OnTouchListener listener) {
        touchListeners.remove(listener);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    public void setDidInterceptTouchListener(OnDidInterceptTouchListener listener) {
        didInterceptTouchListener = listener;
    }

    public void addOnDragStatusListener(OnDragStatusListener listener) {
        if (!dragStatusListeners.contains(listener)) {
            dragStatusListeners.add(listener);
        }
    }

    public void setFirstItemScrollListener(FirstItemScrollListener listener) {
        firstItemScrollListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    public void addOnTopParamsChangeListener(OnTopParamsChangeListener listener) {
        topParamsChangeListeners.add(listener);
    }

    /** The top and bottom of the row at a list position in the content's coordinates; null when it is not laid out. */
    public Pair<Integer, Integer> getItemTopBottom(int position) {
        View view = findViewAtPosition(position);
        if (view == null) {
            return null;
        }
        int offset = computeVerticalScrollOffset();
        return new Pair<>(view.getTop() + offset, view.getBottom() + offset);
    }

    public void setContentOffsetListener(ContentOffsetListener listener) {
        contentOffsetListener = listener;
    }

    public void setPageLoadingListener(PageLoadingListener listener) {
        pageLoadingListener = listener;
    }

    public void setPageLoadFinishListener(PageLoadFinishListener listener) {
        pageLoadFinishListener = listener;
    }

    public void setViewHeightChangedAnimListener(ScDampingEmptyHeaderView.ViewHeightChangedAnimListener listener) {
        viewHeightChangedAnimListener = listener;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void enablePullRefresh() {
        refreshEnabled = true;
    }

    public void disablePullRefresh() {
        refreshEnabled = false;
    }

    public void setPullExtraEnable(boolean enable) {
        pullExtraEnable = enable;
    }

    public void setOffsetChangeWithDisableScrollEnable(boolean enable) {
        offsetChangeWithDisableScrollEnable = enable;
    }

    /** Whether the finger scrolls the list. */
    public void setFrozenEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public int getAutoOffset() {
        return autoOffset;
    }

    public void setAutoOffset(int autoOffset) {
        this.autoOffset = autoOffset;
    }

    /** Space kept above the first row. */
    public void setContentInset(int contentInset) {
        this.contentInset = contentInset;
        setPadding(getPaddingLeft(), contentInset, getPaddingRight(), getPaddingBottom());
        setClipToPadding(false);
    }

    public void setHeaderViewOrgHeight(int height) {
        headerViewOrgHeight = height;
    }

    public void setUpdateDuration(int duration) {
        updateDuration = duration;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrollEnabled) {
            return false;
        }
        if (interceptTouchListener != null && interceptTouchListener.onInterceptTouchEvent(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrollEnabled) {
            return false;
        }
        for (View.OnTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onTouch(this, e)) {
                return true;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        flingVelocityX = velocityX;
        flingVelocityY = velocityY;
        return super.fling(velocityX, velocityY);
    }

    private int lastScrollState = SCROLL_STATE_IDLE;

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Drag start clears the last fling velocity, so onDragEnd reports 0, 0 unless fling runs
        // before dragging ends. Comparing with lastScrollState means a repeated DRAGGING state
        // fires no second start.
        if (state == SCROLL_STATE_DRAGGING && lastScrollState != SCROLL_STATE_DRAGGING) {
            flingVelocityX = 0;
            flingVelocityY = 0;
            for (OnDragStatusListener listener : new ArrayList<>(dragStatusListeners)) {
                listener.onDragStart(this);
            }
        } else if (lastScrollState == SCROLL_STATE_DRAGGING && state != SCROLL_STATE_DRAGGING) {
            for (OnDragStatusListener listener : new ArrayList<>(dragStatusListeners)) {
                listener.onDragEnd(this, flingVelocityX, flingVelocityY);
            }
        }
        lastScrollState = state;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int offset = computeVerticalScrollOffset();
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(computeHorizontalScrollOffset(), offset, computeHorizontalScrollOffset() - dx, offset - dy);
        }
        if (contentOffsetListener != null) {
            contentOffsetListener.onContentOffsetChanged(computeHorizontalScrollOffset(), offset);
        }
        // inTop starts true and flips only when the offset reaches or leaves zero, so listeners
        // hear each change once: scrolling from 0 to 40 to 80 tells them false a single time.
        if (inTop != (offset == 0)) {
            inTop = offset == 0;
            for (OnTopParamsChangeListener listener : new ArrayList<>(topParamsChangeListeners)) {
                listener.onTopParamsChanged(inTop);
            }
        }
        if (firstItemScrollListener != null && getChildCount() > 0) {
            View first = getChildAt(0);
            firstItemScrollListener.onFirstItemScroll(getChildAdapterPosition(first), first.getTop(), getScrollState() == SCROLL_STATE_DRAGGING);
        }
    }

    /** Drops the listeners a page set, so the list can serve the next page. */
    public void reset() {
        touchListeners.clear();
        dragStatusListeners.clear();
        interceptTouchListener = null;
        didInterceptTouchListener = null;
        firstItemScrollListener = null;
        scrollChangedListener = null;
        contentOffsetListener = null;
        topParamsChangeListeners.clear();
    }

    public interface PageLoadingListener {
    }

    public interface PageLoadFinishListener {
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
