/*
 * Bridges a page container's scrolling list to the container and layout-manager function
 * interfaces by translating their calls into operations on the attached list view and its layout
 * manager. Scroll, fling, drag-status and intercept-touch events arrive at single internal
 * listeners, which forward them to the registered lists of external listeners. Visible positions
 * and child lookups are adjusted by the container's header count, so callers work in positions
 * that exclude headers. setupViews attaches the internal listeners once a container exists and
 * re-applies the stored touch listener, did-intercept listener and item-animator choice. onDetach
 * and reset clear the listener lists and stored state.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.framework.AnchorViewLayoutParamInfo;
import com.dianping.agentsdk.framework.BackgroundViewInfo;
import com.dianping.agentsdk.sectionrecycler.layoutmanager.LinearLayoutManagerWithSmoothOffset;
import com.dianping.agentsdk.sectionrecycler.layoutmanager.OnSmoothScrollListener;
import com.dianping.shield.bridge.feature.PageContainerRecyclerViewInterface;
import com.dianping.shield.component.interfaces.OnDidInterceptTouchListener;
import com.dianping.shield.component.interfaces.OnDragStatusListener;
import com.dianping.shield.component.interfaces.OnInterceptTouchListener;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.container.IPageContainerFunc;
import com.dianping.shield.component.widgets.container.IPageContainerLayoutManagerFunc;
import com.dianping.shield.config.HornFallbackSwitch;
import com.dianping.shield.feature.IFocusChildScrollWhenBack;
import com.dianping.shield.node.adapter.DisplayNodeContainer;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.shield.sectionrecycler.ShieldLayoutManagerInterface;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FuncDelegate extends PageContainerBaseDelegate<PageContainerRecyclerView> implements IPageContainerFunc,
        IPageContainerLayoutManagerFunc, PageContainerRecyclerViewInterface {

    //滚动监听者列表
    private List<RecyclerView.OnScrollListener> scrollListeners;

    //fling监听者列表
    private List<RecyclerView.OnFlingListener> flingListeners;

    //touch监听者列表
    private List<OnInterceptTouchListener> interceptTouchListeners;

    /**
     * Vertical distance scrolled since the first attached child passed the headers; onScrolled
     * updates it, reset zeroes it, and getContentScrollY returns it.
     */
    private int headerScrollDistance = 0;

    /**
     * Created eagerly, unlike the other listener lists, so the drag forwarding loops can iterate
     * it without a null check; reset recreates it if it is ever null.
     */
    private List<OnDragStatusListener> dragStatusListeners = new ArrayList<>();

    /**
     * Stored here as well as passed to the container, so setupViews can attach it again to a
     * container that becomes available later.
     */
    private View.OnTouchListener touchListener;
    private OnDidInterceptTouchListener didInterceptTouchListener;
    /**
     * Remembers whether an item animator was requested; setupViews removes the container's
     * animator when this is false.
     */
    private boolean itemAnimatorEnabled;

    /**
     * Single listener attached to the container in setupViews; it relays each event to every
     * non-null entry in scrollListeners in registration order.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            if (scrollListeners != null) {
                for (RecyclerView.OnScrollListener listener : scrollListeners) {
                    if (listener != null) {
                        listener.onScrollStateChanged(view, scrollState);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int x, int y) {

            // The header check uses the layout position of the first attached child. For example,
            // with 1 header and the top child at position 3, scrolls of 40 and then 25 leave the
            // distance at 65; once a header is attached at the top again, the distance drops back
            // to 0.
            View topView = getContainer().getChildAt(0);
            int pos = getContainer().getChildLayoutPosition(topView);
            //首个子项已越过头部时累加滚动距离，否则归零
            if (pos >= (getContainer().getHeaderCounts())) {
                headerScrollDistance += y;
            } else {
                headerScrollDistance = 0;
            }

            if (scrollListeners != null) {
                for (RecyclerView.OnScrollListener listener : scrollListeners) {
                    if (listener != null) {
                        listener.onScrolled(view, x, y);
                    }
                }
            }
        }
    };

    /**
     * Every registered fling listener is called, even after one has returned true, and the fling
     * counts as handled if any of them returned true.
     */
    private RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            boolean interceptFlag = false;
            if (flingListeners != null) {
                for (RecyclerView.OnFlingListener listener : flingListeners) {
                    if (listener != null && listener.onFling(velocityX, velocityY)) {
                        interceptFlag = true;
                    }
                }
            }

            return interceptFlag;
        }
    };

    /**
     * Fans drag start and drag end out to every entry in dragStatusListeners, in the order they
     * were added.
     */
    private OnDragStatusListener dragStatusListener = new OnDragStatusListener() {
        @Override
        public void onDragStart(@NotNull PageContainerRecyclerView recyclerView) {
            for (OnDragStatusListener listener : dragStatusListeners) {
                listener.onDragStart(recyclerView);
            }
        }

        @Override
        public void onDragEnd(@NotNull PageContainerRecyclerView recyclerView, float velocityX, float velocityY) {
            for (OnDragStatusListener listener : dragStatusListeners) {
                listener.onDragEnd(recyclerView, velocityX, velocityY);
            }
        }
    };

    /**
     * Unlike the fling relay, this stops at the first listener that intercepts, so later listeners
     * do not see that event; with no list yet it never intercepts.
     */
    private OnInterceptTouchListener interceptTouchListener = new OnInterceptTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            if (interceptTouchListeners == null) {
                return false;
            } else {
                for (OnInterceptTouchListener listener : interceptTouchListeners) {
                    if (listener.onInterceptTouchEvent(e))
                        return true;
                }
            }
            return false;
        }
    };

    public FuncDelegate(Context context) {
        super(context);
    }

    @Override
    public int getViewRight(View view) {
        // The view is first resolved to its ancestor that is a direct child of the container, so
        // the coordinate is that child's, relative to the container; 0 is returned when the view
        // is not inside the container.
        view = findDirectChild(view);
        if (view != null)
            return view.getRight();
        else
            return 0;
    }

    @Nullable
    @Override
    public Rect getViewRect(@Nullable View view) {
        // When the view is not inside the container, the new Rect keeps all four sides at 0 and is
        // returned as is.
        View contentViewConverted = findDirectChild(view);
        Rect rect = new Rect();
        if (contentViewConverted != null) {
            rect.top = contentViewConverted.getTop();
            rect.bottom = contentViewConverted.getBottom();
            rect.left = contentViewConverted.getLeft();
            rect.right = contentViewConverted.getRight();
        }

        return rect;
    }

    @Override
    public void addTouchListener(View.OnTouchListener listener) {
        // Only the latest listener is kept for setupViews, while each call also adds the listener
        // to the current container.
        touchListener = listener;

        if (getContainer() != null) {
            getContainer().addOnTouchListener(listener);
        }
    }

    @NotNull
    @Override
    public Pair<Integer, Integer> getSectionPosition(int position) {
        // A position that cannot be resolved comes back as the pair (-1, -1).
        if (getContainer() instanceof PageContainerRecyclerView) {
            return getContainer().getSectionRowPosition(position);
        } else {
            return new Pair<>(-1, -1);
        }
    }

    @Override
    public int getLastCompletelyVisiblePosition() {
        int headerCount = 0;
        if (getContainer() != null) {
            headerCount = getContainer().getHeaderCounts();
        }
        // The smooth-offset layout manager is tested before the plain LinearLayoutManager, so it
        // takes this branch if it matches both. Both linear branches subtract the header count,
        // while the Shield layout manager's result is returned without that subtraction; any other
        // layout manager gives 0.
        if (getContainer().getLayoutManager() instanceof LinearLayoutManagerWithSmoothOffset) {
            return ((LinearLayoutManagerWithSmoothOffset) getContainer().getLayoutManager()).findLastCompletelyVisibleItemPosition() - headerCount;
        } else if (getContainer().getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getContainer().getLayoutManager()).findLastCompletelyVisibleItemPosition() - headerCount;
        } else if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            return ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).getLastVisiblePosition(true);
        } else {
            return 0;
        }
    }

    @Override
    public void setFlingListener(RecyclerView.OnFlingListener listener) {
        // The list is created on first use, and a listener already in it is not added twice.
        if (flingListeners == null) {
            flingListeners = new ArrayList<>();
        }
        if (!flingListeners.contains(listener)) {
            flingListeners.add(listener);
        }
    }

    @Override
    public View findDirectChild(View view) {
        // Walks up the parent chain until the parent is the container itself. It returns null for
        // a null view, or when the chain reaches a parent that is not a View before meeting the
        // container.
        if (view == null) return null;

        if (view.getParent() == getContainer())
            return view;
        else if (view.getParent() instanceof View)
            return findDirectChild((View) view.getParent());
        else
            return null;
    }

    @Override
    @Nullable
    public View getViewAt(int position, boolean retrieveInnerView) {
        // Looks up the position through the container as given, without adding the header count.
        // With retrieveInnerView set, a DisplayNodeContainer wrapper is swapped for the content
        // view of its view holder.
        View view = getContainer().findViewAtPosition(position);
        if (retrieveInnerView && view instanceof DisplayNodeContainer) {
            DisplayNodeContainer displayNodeContainer = (DisplayNodeContainer) view;
            view = displayNodeContainer.getViewHolder().contentView;
            return view;
        }
        return view;
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        // Same effect as addTouchListener: the stored listener is replaced and the new one is
        // added to the container.
        touchListener = listener;
        if (getContainer() != null) {
            getContainer().addOnTouchListener(listener);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        if (getContainer() != null) {
            getContainer().setOverScrollMode(mode);
        }
    }

    @Override
    public void setFocusChildScrollWhenBack(boolean b) {
        if (getContainer().getLayoutManager() instanceof IFocusChildScrollWhenBack) {
            ((IFocusChildScrollWhenBack) getContainer().getLayoutManager()).setFocusChildScrollEnabled(b);
        }
    }

    @Override
    public void setInterceptEnabled(boolean enabled) {
        // A DefaultItemAnimator is installed when enabled and the animator is removed otherwise;
        // the flag is kept so setupViews can apply the same choice later.
        itemAnimatorEnabled = enabled;
        if (getContainer() != null) {
            getContainer().setItemAnimator(enabled ? new DefaultItemAnimator() : null);
        }
    }

    @Override
    public int getScrollState() {
        // SCROLL_STATE_IDLE is reported when there is no container.
        if (getContainer() != null) {
            return getContainer().getScrollState();
        }
        return RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public int getViewWidth(View view) {
        view = findDirectChild(view);
        if (view != null)
            return view.getWidth();
        else
            return 0;
    }

    @Override
    public void removeDragStatusListener(OnDragStatusListener listener) {
        if (dragStatusListeners.contains(listener)) {
            dragStatusListeners.remove(listener);
        }
    }

    @Override
    public int getViewHeight(View view) {
        view = findDirectChild(view);
        if (view != null)
            return view.getHeight();
        else
            return 0;
    }

    @Override
    @Nullable
    public View getViewByPosition(int position, boolean retrieveInnerView) {
        // The header count is added first, so position 0 here maps to the first layout position
        // after the headers; with 2 headers it looks up layout position 2.
        View v = (getContainer()).getLayoutManager().findViewByPosition(position + getContainer().getHeaderCount());
        if (retrieveInnerView && v instanceof DisplayNodeContainer) {
            DisplayNodeContainer displayNodeContainer = (DisplayNodeContainer) v;
            v = displayNodeContainer.getViewHolder().contentView;
            return v;
        }
        return v;
    }

    @Override
    public int getViewTop(View view) {
        view = findDirectChild(view);
        if (view != null)
            return view.getTop();
        else
            return 0;
    }

    @Override
    public void setScrollOffset(int offset) {
        if (getContainer() != null) {
            // The value is passed to scrollToPosition, so it is treated as an adapter position
            // rather than a pixel offset.
            getContainer().scrollToPosition(offset);
        }
    }

    @Override
    public void scrollWithSmoothOffset(int position, int offset, boolean smooth, float velocity, @Nullable ArrayList<OnSmoothScrollListener> listenerList) {
        // This call and the other scroll-with-offset calls do something only when the layout
        // manager implements ShieldLayoutManagerInterface; otherwise nothing happens.
        if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).scrollToPositionOffsetWithDurationAndListeners(position, offset, smooth, velocity, listenerList);
        }
    }

    @Override
    public void setDidInterceptTouchListener2(OnDidInterceptTouchListener listener) {
        // Stored for setupViews and also applied at once when a container is present.
        didInterceptTouchListener = listener;
        if (getContainer() != null) {
            getContainer().setDidInterceptTouchListener(didInterceptTouchListener);
        }
    }

    @Override
    public int getLastVisibleIndex(boolean b) {
        // True selects only completely visible items; false also counts partly visible ones.
        if (b) {
            return getLastCompletelyVisiblePosition();
        } else {
            return getLastVisiblePosition();
        }
    }

    @Override
    public int getFirstVisibleIndex(boolean b) {
        if (b) {
            return getFirstCompletelyVisiblePosition();
        }
        return getFirstVisiblePosition();
    }

    @Override
    public void setDescendantFlags(int descendantFocusability) {
        if (getContainer() != null) {
            getContainer().setDescendantFocusability(descendantFocusability);
        }
    }

    @Override
    public View getChildAt(int position) {
        if (getContainer().getLayoutManager() == null) return null;
        int headerCount = 0;
        if (getContainer() != null) {
            headerCount = getContainer().getHeaderCounts();
        }
        // Child indices are shifted by the header count while headers are attached, so index 0
        // here is the attached child that follows the headers.
        View firstChild = getContainer().getLayoutManager().getChildAt(0);
        // When the first attached child is already at or past the headers, no shift is applied.
        // With 2 headers, a first child at layout position 0 makes getChildAt(1) read
        // layout-manager child 3, while a first child at layout position 5 makes it read child 1.
        if (firstChild != null && getContainer().getChildLayoutPosition(firstChild) >= headerCount) {
            headerCount = 0;
        }
        return getContainer().getLayoutManager().getChildAt(position + headerCount);
    }

    @Override
    public int getChildCount() {
        // Only the Shield layout manager is handled: the header count is subtracted while the
        // first visible position is 0. For example, 5 attached children and 2 headers give 3, and
        // the result is clamped at 0. Otherwise the full child count is returned. Any other layout
        // manager gives 0.
        if (getContainer().getLayoutManager() == null) return 0;
        int headerCount = 0;
        if (getContainer() != null) {
            headerCount = getContainer().getHeaderCounts();
        }

        if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            if (((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).getFirstVisiblePosition(false) == 0) {
                int defaultResult = getContainer().getLayoutManager().getChildCount() - headerCount;
                return defaultResult < 0 ? 0 : defaultResult;
            } else
                return getContainer().getLayoutManager().getChildCount();
        }
        return 0;
    }

    @Override
    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
        // Duplicate registrations are ignored, so each listener is notified once per event.
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    @Override
    public int getLastVisiblePosition() {
        int headerCount = 0;
        if (getContainer() != null) {
            headerCount = getContainer().getHeaderCounts();
        }
        if (getContainer().getLayoutManager() instanceof LinearLayoutManagerWithSmoothOffset) {
            return ((LinearLayoutManagerWithSmoothOffset) getContainer().getLayoutManager()).findLastVisibleItemPosition() - headerCount;
        } else if (getContainer().getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getContainer().getLayoutManager()).findLastVisibleItemPosition() - headerCount;
        } else if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            return ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).getLastVisiblePosition(false);
        } else {
            return 0;
        }
    }

    @Override
    public void removeScrollListener(RecyclerView.OnScrollListener listener) {
        // Removing before any listener was added is a no-op.
        if (scrollListeners == null)
            return;
        scrollListeners.remove(listener);
    }

    @Override
    public int getFirstVisiblePosition() {
        int headerCount = 0;
        if (getContainer() != null) {
            headerCount = getContainer().getHeaderCounts();
        } else if (HornFallbackSwitch.getInstance().isSwitchOn("findFirstVisibleItemPosition_npe")) {
            // 容器为空且开关打开时直接返回 -1
            return -1;
        }
        // With no container, the fallback switch decides: when it is on, -1 is returned above;
        // when it is off, execution continues to this line.
        if (getContainer().getLayoutManager() instanceof LinearLayoutManagerWithSmoothOffset) {
            int position = ((LinearLayoutManagerWithSmoothOffset) getContainer().getLayoutManager()).findFirstVisibleItemPosition();
            // Results of 0 or less, such as RecyclerView.NO_POSITION (-1), are returned unchanged.
            // Positive positions lose the header count, so 5 with 2 headers becomes 3.
            if (position <= 0) return position;
            return position - headerCount;
        } else if (getContainer().getLayoutManager() instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) getContainer().getLayoutManager()).findFirstVisibleItemPosition();
            if (position <= 0) return position;
            return position - headerCount;
        } else if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            // The Shield layout manager's value is returned without subtracting the header count,
            // unlike the linear branches.
            return ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).getFirstVisiblePosition(false);
        } else {
            return 0;
        }
    }

    @Override
    public void setInterceptTouchListener(OnInterceptTouchListener listener) {
        if (interceptTouchListeners == null)
            interceptTouchListeners = new ArrayList<>();
        // Each call appends without checking for duplicates, so a listener added twice is
        // consulted twice.
        interceptTouchListeners.add(listener);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int listHeaderPulloutWhenScrollTo, boolean scrollMorePassFullScreen) {
        if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).scrollToPositionOffset(position, listHeaderPulloutWhenScrollTo, scrollMorePassFullScreen);
        }
    }

    @Override
    public int getFirstCompletelyVisiblePosition() {
        int headerCount = 0;
        if (getContainer() != null) {
            headerCount = getContainer().getHeaderCounts();
        }

        // Uses the same header adjustment as getFirstVisiblePosition: non-positive results pass
        // through, and positive ones are shifted down by the header count.
        if (getContainer().getLayoutManager() instanceof LinearLayoutManagerWithSmoothOffset) {
            int position = ((LinearLayoutManagerWithSmoothOffset) getContainer().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (position <= 0) return position;
            return position - headerCount;
        } else if (getContainer().getLayoutManager() instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) getContainer().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (position <= 0) return position;
            return position - headerCount;
        } else if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            return ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).getFirstVisiblePosition(true);
        } else {
            return 0;
        }
    }

    @Override
    public void addItemDecoration2(RecyclerView.ItemDecoration decor) {
        if (getContainer() != null) {
            getContainer().addItemDecoration(decor);
        }
    }

    @Override
    public void addDragStatusListener(OnDragStatusListener listener) {
        // Duplicates are skipped, so a listener receives each drag callback once.
        if (!dragStatusListeners.contains(listener)) {
            dragStatusListeners.add(listener);
        }
    }

    @Override
    public void smoothScrollWithOffsetList(int position, int delta, boolean smooth, @Nullable ArrayList<OnSmoothScrollListener> mSmoothListenerList) {
        // Passes the listener list through to the Shield layout manager, which receives the
        // smooth-scroll callbacks.
        if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).scrollToPositionOffsetWithListeners(position, delta, smooth, mSmoothListenerList);
        }
    }

    @Override
    public void reset() {
        // The stored state is cleared so that a later setupViews does not re-apply a previous
        // page's touch listener, did-intercept listener or item animator; the scroll distance
        // starts again from 0.
        touchListener = null;
        itemAnimatorEnabled = false;
        if (dragStatusListeners != null) {
            dragStatusListeners.clear();
        } else {
            dragStatusListeners = new ArrayList<>();
        }
        didInterceptTouchListener = null;
        headerScrollDistance = 0;
        super.reset();
    }

    @Override
    public int getViewLeft(View view) {
        view = findDirectChild(view);
        if (view != null)
            return view.getLeft();
        else
            return 0;
    }

    @Override
    public int getViewBottom(View view) {
        view = findDirectChild(view);
        if (view != null)
            return view.getBottom();
        else
            return 0;
    }

    @Override
    public void removeFlingListener(RecyclerView.OnFlingListener listener) {
        if (flingListeners == null)
            return;
        flingListeners.remove(listener);
    }

    @Override
    public void setupViews() {
        // Needs a container to be present, and does nothing otherwise. After attaching the relays,
        // it re-applies only the state that was set earlier, and removes the item animator unless
        // setInterceptEnabled(true) was called.
        if (getContainer() != null) {
            getContainer().setOnInterceptTouchListener(interceptTouchListener);
            getContainer().addOnScrollListener(scrollListener);
            getContainer().setOnFlingListener(flingListener);
            getContainer().addOnDragStatusListener(dragStatusListener);
            if (touchListener != null) {
                getContainer().addOnTouchListener(touchListener);
            }
            if (didInterceptTouchListener != null) {
                getContainer().setDidInterceptTouchListener(didInterceptTouchListener);
            }
            if (!itemAnimatorEnabled) {
                getContainer().setItemAnimator(null);
            }
        }
    }

    @Override
    public void smoothScrollWithOffsetAndSpeed(int position, int listHeaderPulloutWhenScrollTo, boolean scrollMorePassFullScreen, float velocity) {
        // Adds a velocity to scrollToPositionWithOffset's arguments; it also acts only with a
        // Shield layout manager.
        if (getContainer().getLayoutManager() instanceof ShieldLayoutManagerInterface) {
            ((ShieldLayoutManagerInterface) getContainer().getLayoutManager()).scrollToPositionOffsetWithDuration(position, listHeaderPulloutWhenScrollTo, scrollMorePassFullScreen, velocity);
        }
    }

    @Override
    public void onDetach() {
        // Only the scroll relay is removed from the container here. The external scroll, fling and
        // intercept lists are emptied, while drag-status listeners stay until reset.
        if (scrollListener != null && getContainer() != null) {
            getContainer().removeOnScrollListener(scrollListener);
        }
        if (scrollListeners != null) {
            scrollListeners.clear();
        }
        if (flingListeners != null) {
            flingListeners.clear();
        }
        if (interceptTouchListeners != null) {
            interceptTouchListeners.clear();
        }
    }

    @Override
    public void addContentOffsetListener(@NotNull ContentOffsetListener listener) {
    }

    @Override
    public void addLayoutParamCalFinishListener(@NotNull AnchorViewLayoutParamInfo.LayoutParamCalFinishListener listener) {
    }

    @Override
    public void removeContentOffsetListener(@NotNull ContentOffsetListener listener) {
    }

    @Override
    public void setAnchorViewLayoutParamInfo(@NotNull AnchorViewLayoutParamInfo anchorViewLayoutParamInfo) {
    }

    @Override
    public void setBackgroundViewInfos(@NotNull SparseArray<BackgroundViewInfo> backgroundViewInfos) {
    }

    @Override
    public int getScrollOffset() {
        // Reports the container's computed vertical scroll offset, which is independent of the
        // header-based distance that getContentScrollY returns; 0 without a container.
        return getContainer() != null ? getContainer().computeVerticalScrollOffset() : 0;
    }

    @Override
    public int getContentScrollY() {
        // This is the value accumulated in onScrolled, so it stays 0 while any header is attached
        // at the top of the list.
        return headerScrollDistance;
    }

    @Override
    public OnDidInterceptTouchListener getDidInterceptTouchListener() {
        return didInterceptTouchListener;
    }

    @Nullable
    @Override
    public int getViewPosition(@NotNull View view) {
        // The view is resolved to its direct child of the container before its position is looked
        // up.
        return getContainer().findChildPosition(findDirectChild(view));
    }
}
