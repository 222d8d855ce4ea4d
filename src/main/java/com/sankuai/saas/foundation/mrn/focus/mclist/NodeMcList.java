/*
 * Tracks keyboard focus over a RecyclerView-backed list as a single adapter position, moves it
 * with up and down keys, and passes other key events to the item at that position. The list is
 * found on demand from the child key view groups and cached. Finding it also attaches a scroll
 * listener and an adapter observer and picks a first focus; detaching from the window removes both
 * and clears the cache. Each focus change scrolls through McListUtils when needed, then asks every
 * bound NodeMcItem to refresh its focus state. Scrolls that leave the focus off screen and adapter
 * changes both pick a new position, and a double click on the first non-header position sends a
 * list refresh event to React.
 */
package com.sankuai.saas.foundation.mrn.focus.mclist;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.voyager.widgets.container.secondfloor.WrapRecyclerView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.sankuai.saas.foundation.mrn.focus.FocusHelper;
import com.sankuai.saas.foundation.mrn.focus.HornUtils;
import com.sankuai.saas.foundation.mrn.focus.KeyDoubleClickHelper;
import com.sankuai.saas.foundation.mrn.focus.MRNKeyViewManager;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;
import com.sankuai.saas.foundation.mrn.focus.NodeBase;
import com.sankuai.saas.foundation.mrn.focus.ReactListRefreshEvent;

public class NodeMcList extends NodeBase {

    /**
     * Returned as the log tag by getLogTag.
     */
    public static final String ROLE_NAME = "McList";
    /**
     * Adapter position of the focused item, -1 until one is chosen; callers check it with
     * isValidItem before use. It is a number, not an item identity, so an insertion above it
     * changes which item it names.
     */
    private int focus = -1;
    /**
     * Set by findRecyclerView and cleared by release; read it through getRecyclerView so the list
     * is located on demand.
     */
    private PageContainerRecyclerView recyclerViewRef;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private RecyclerView.OnScrollListener scrollListener;

    public NodeMcList(MrnKeyViewGroup focusViewGroup, NodeBase parentNode) {
        super(focusViewGroup, parentNode);
    }

    /**
     * Up gives one less and down one more; any other direction returns the current focus, which
     * handleDirectionNavigation treats as no move.
     */
    private int calculateNewFocus(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                return focus - 1;
            case View.FOCUS_DOWN:
                return focus + 1;
            default:
                return focus;
        }
    }

    /**
     * Depth-first walk that stops descending at the first MrnKeyViewGroup whose role is a
     * NodeMcItem and asks it to refresh; non-ViewGroup views end the branch.
     */
    private void findAndUpdateFocusState(View view, int focusPosition) {
        if (view instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) view;
            if (view instanceof MrnKeyViewGroup) {
                MrnKeyViewGroup keyViewGroup = (MrnKeyViewGroup) view;
                NodeBase nodeRole = keyViewGroup.nodeRole;
                if (nodeRole instanceof NodeMcItem) {
                    NodeMcItem item = (NodeMcItem) nodeRole;
                    item.refreshFocusState();
                    return;
                }
            }
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View childView = parentView.getChildAt(i);
                findAndUpdateFocusState(childView, focusPosition);
            }
        }
    }

    /**
     * Takes the first child key view group for which FocusHelper.findParent yields a
     * PageContainerRecyclerView; when none does it returns null and the search runs again on the
     * next call.
     */
    private PageContainerRecyclerView findRecyclerView() {
        if (recyclerViewRef != null) {
            return recyclerViewRef;
        }
        for (MrnKeyViewGroup child : focusViewGroup.mChild) {
            PageContainerRecyclerView recyclerView = FocusHelper.findParent(child, PageContainerRecyclerView.class);
            if (recyclerView != null) {
                recyclerViewRef = recyclerView;
                return recyclerViewRef;
            }
        }
        return null;
    }

    /**
     * Counts at most one footer: the last position is a footer when its view type differs from the
     * one before it. For example, with twelve items, position 11 having a different type from
     * position 10 gives 1; the same type gives 0.
     */
    private int getFooterCounts() {
        int allCount = getItemCount();
        int footerCount = 0;

        PageContainerRecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int footerPosition = allCount - 1;
            int footerViewType = recyclerView.getAdapter().getItemViewType(footerPosition);
            if (recyclerView.getAdapter().getItemViewType(footerPosition - 1) != footerViewType) {
                footerCount++;
            }
        }
        return footerCount;
    }

    private int getHeaderCounts() {
        WrapRecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            return recyclerView.getHeaderCounts();
        }
        return 0;
    }

    private int getItemCount() {
        PageContainerRecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return 0;
        }
        return recyclerView.getAdapter().getItemCount();
    }

    /**
     * The first position after the headers; executeKeyEvent uses it to detect focus at the top.
     */
    private int getMinValidPosition() {
        int minValidPosition = getHeaderCounts();
        return minValidPosition;
    }

    /**
     * Locating the list here runs initializeIfNeeded, so a first call can register listeners and
     * pick an initial focus as a side effect.
     */
    private PageContainerRecyclerView getRecyclerView() {
        if (recyclerViewRef == null) {
            initializeIfNeeded();
        }
        return recyclerViewRef;
    }

    /**
     * With no valid focus, a key press only picks an initial focus. If
     * McListUtils.handleLargeItemScroll reports true, the press is used up without moving focus. A
     * step past the valid range only scrolls; a step to another valid position moves focus.
     */
    private void handleDirectionNavigation(int direction) {
        if (!isValidItem(focus)) {
            initializeFocus();
            return;
        }

        if (McListUtils.handleLargeItemScroll(getRecyclerView(), focus, direction)) {
            return;
        }

        int newFocus = calculateNewFocus(direction);
        if (!isValidItem(newFocus)) {
            handleBoundary(newFocus, direction);
        } else if (newFocus != focus) {
            handleNewFocus(newFocus, direction);
        }
    }

    private void handleNewFocus(int newFocus, int direction) {
        if (!HornUtils.isEnableKeyboard()) {
            return;
        }
        if (!isValidItem(newFocus)) {
            return;
        }
        PageContainerRecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // Focus is stored before any scroll, so scroll callbacks that follow already see the new
        // position.
        focus = newFocus;

        if (McListUtils.isCompletelyVisible(recyclerView, newFocus)) {
            notifyItemFocusChanged();
            return;
        }

        // Any direction other than up or down skips scrolling but still refreshes items.
        if (direction == View.FOCUS_UP) {
            McListUtils.handleNewFocusUp(recyclerView, newFocus);
        } else if (direction == View.FOCUS_DOWN) {
            McListUtils.handleNewFocusDown(recyclerView, newFocus);
        }

        notifyItemFocusChanged();
    }

    /**
     * One observer instance is reused. Registering an observer that is already registered throws
     * IllegalStateException; swallowing it means repeated setup does not register it twice.
     */
    private void initializeDataObserver(PageContainerRecyclerView rv) {
        if (rv == null || rv.getAdapter() == null) {
            return;
        }
        if (adapterDataObserver == null) {
            adapterDataObserver = new FocusAdapterDataObserver();
        }
        try {
            rv.getAdapter().registerAdapterDataObserver(adapterDataObserver);
        } catch (IllegalStateException ignored) {
        }
    }

    private void initializeFocus() {
        if (!HornUtils.isEnableKeyboard()) {
            return;
        }
        // 列表未拉取到数据时不处理
        if (getItemCount() <= 0) {
            return;
        }

        // A valid focus that is on screen is kept; otherwise McListUtils.findNewFocusItem picks
        // one, and setFocus ignores it if it is out of range.
        if (!isValidItem(focus) || !McListUtils.isVisible(getRecyclerView(), focus)) {
            int itemPosition = McListUtils.findNewFocusItem(getRecyclerView());
            setFocus(itemPosition);
        }
    }

    /**
     * findRecyclerView stores the list in recyclerViewRef before initializeFocus runs, so the
     * getRecyclerView calls nested inside return the cache instead of re-entering here.
     */
    private void initializeIfNeeded() {
        recyclerViewRef = findRecyclerView();
        if (recyclerViewRef == null) {
            return;
        }
        if (!HornUtils.isEnableKeyboard()) return;
        initializeScrollListener(recyclerViewRef);
        initializeDataObserver(recyclerViewRef);
        initializeFocus();
    }

    /**
     * Valid range is [headers, allCount - footer - 1]. For example, 12 items with 1 header
     * and 1 footer accept positions 1 to 10.
     */
    private boolean isValidItem(int position) {
        // Counts are read from the adapter on each call, so the range follows data changes.
        int allCount = getItemCount();
        int heardCount = getMinValidPosition();
        int footerCount = getFooterCounts();
        printDevLog("isValidPosition position:" + position + " heardCount:" + heardCount + " footerCount:" + footerCount + " allCount" +
                ":" + allCount);
        return position >= heardCount && position < (allCount - footerCount);
    }

    /**
     * Refreshes every attached child with a bound position, not only the focused one, so an item
     * that lost focus is refreshed too.
     */
    private void notifyItemFocusChanged() {
        PageContainerRecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        if (!isValidItem(focus)) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) continue;

            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            findAndUpdateFocusState(child, position);
        }
    }

    /**
     * Unregistering comes before the reference is cleared because it reaches the adapter through
     * the list; clearing the cache makes the next attach search again.
     */
    private void release() {
        unregisterAdapterDataObserver();
        if (recyclerViewRef != null && scrollListener != null) {
            recyclerViewRef.removeOnScrollListener(scrollListener);
        }
        recyclerViewRef = null;
        adapterDataObserver = null;
        scrollListener = null;
    }

    /**
     * Unregistering an observer that is not registered throws IllegalStateException, swallowed
     * here along with IllegalArgumentException.
     */
    private void unregisterAdapterDataObserver() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || recyclerView.getAdapter() == null ||
                adapterDataObserver == null) {
            return;
        }
        try {
            recyclerView.getAdapter().unregisterAdapterDataObserver(adapterDataObserver);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Moves focus to an item's own position; the direction only chooses how McListUtils scrolls.
     * For example, focus 3 and position 5 give FOCUS_DOWN.
     */
    public void callFocusFromItem(int position) {
        if (!isValidItem(position)) {
            return;
        }
        if (position == focus) {
            return;
        }

        int direction = position > focus ? View.FOCUS_DOWN : View.FOCUS_UP;
        handleNewFocus(position, direction);
    }

    /**
     * The double-click check runs before the ACTION_DOWN filter, so KeyDoubleClickHelper sees up
     * events too, but only while focus sits on the first non-header position; a detected double
     * click dispatches a ReactListRefreshEvent with this view's id and is consumed. Direction keys
     * are consumed even when focus cannot move.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent keyEvent) {
        if (focusViewGroup != null) {
            if (focus == getMinValidPosition() && KeyDoubleClickHelper.handleKeyEvent(keyEvent)) {
                EventDispatcher eventDispatcher = MRNKeyViewManager.getEventDispatcher((ReactContext) focusViewGroup.getContext(), focusViewGroup);
                if (eventDispatcher != null) {
                    ReactListRefreshEvent refreshEvent = new ReactListRefreshEvent(focusViewGroup.getId());
                    eventDispatcher.dispatchEvent(refreshEvent);
                }
                return true;
            }
        }

        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        int direction = FocusHelper.getDirectionFromKeyEvent(keyEvent);
        if (direction != 0) {
            handleDirectionNavigation(direction);
            return true;
        }

        return false;
    }

    /**
     * Tries to choose a focus first, but can still return an out-of-range value, such as -1 on an
     * empty list.
     */
    public int getFocus() {
        if (!isValidItem(focus)) {
            initializeFocus();
        }
        return focus;
    }

    /**
     * currentFocus is the out-of-range position the step produced; focus is not changed and the
     * list scrolls one position beyond it. For example, with one header and focus 1, up gives 0
     * and scrolls to max(-1, 0) = 0.
     */
    void handleBoundary(int currentFocus, int direction) {
        int scrollPosition = 0;
        if (direction == View.FOCUS_UP) {
            scrollPosition = Math.max(currentFocus - 1, 0);
        } else if (direction == View.FOCUS_DOWN) {
            scrollPosition = Math.min(currentFocus + 1, getItemCount());
        }
        getRecyclerView().smoothScrollToPosition(scrollPosition);
    }

    @Override
    public boolean notifyKeyEvent(KeyEvent keyEvent) {
        // While the list is scrolling, false is returned and the event is not passed on.
        if (McListUtils.isScrolling(getRecyclerView())) {
            return false;
        }
        // A valid, visible focus passes the event to the NodeMcItem found inside the view at that
        // position; otherwise the base handling applies.
        if (isValidItem(focus) && McListUtils.isVisible(getRecyclerView(), focus)) {
            MrnKeyViewGroup child = FocusHelper.findChild(McListUtils.findPositionView(getRecyclerView(), focus),
                    MrnKeyViewGroup.class);
            if (child != null && child.nodeRole instanceof NodeMcItem) {
                NodeMcItem nodeMcItem = (NodeMcItem) child.nodeRole;
                return nodeMcItem.notifyKeyEvent(keyEvent);
            }
            return super.notifyKeyEvent(keyEvent);
        }
        return super.notifyKeyEvent(keyEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initializeIfNeeded();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * With keyboard support on, this always returns false and only refreshes item states or picks
     * an initial focus.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (!HornUtils.isEnableKeyboard()) {
            return super.requestFocus(direction, previouslyFocusedRect);
        }
        if (isValidItem(focus)) {
            notifyItemFocusChanged();
        } else {
            initializeFocus();
        }
        return false;
    }

    /**
     * Direction comes from the old focus, so from -1 any valid position counts as moving down.
     */
    public void setFocus(int newFocus) {
        if (!HornUtils.isEnableKeyboard()) {
            return;
        }
        if (!isValidItem(newFocus)) {
            return;
        }
        int direction = newFocus > focus ? View.FOCUS_DOWN : View.FOCUS_UP;
        handleNewFocus(newFocus, direction);
    }

    /**
     * Removing the old listener before adding a new one leaves a single listener after repeated
     * setup. Each listener keeps its own running total of vertical scroll.
     */
    private void initializeScrollListener(final PageContainerRecyclerView rv) {
        if (rv == null) return;
        if (scrollListener != null) {
            rv.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            private int totalScrollDistance = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The total is positive after net scrolling toward later positions, negative
                // toward earlier ones.
                totalScrollDistance += dy;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                printDevLog("onScrollStateChanged newState=" + newState);
                if (!HornUtils.isEnableKeyboard()) return;
                // A new drag, or a settle that starts with no distance, resets the total so only
                // the gesture that ends in idle counts.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        (newState == RecyclerView.SCROLL_STATE_SETTLING && totalScrollDistance == 0)) {
                    totalScrollDistance = 0;
                    return;
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // A focused item still on screen after scrolling stops keeps focus.
                if (isValidItem(focus) && McListUtils.isVisible(rv, focus)) {
                    totalScrollDistance = 0;
                    return;
                }
                if (totalScrollDistance == 0) return;

                // True after net upward scrolling; for example, a fling totalling +300 px passes
                // false to McListUtils.findNewFocusItem.
                boolean firstOrLastButtonFocus = totalScrollDistance < 0;
                int newFocus = McListUtils.findNewFocusItem(rv, firstOrLastButtonFocus);

                // Focus is assigned directly instead of through handleNewFocus, so the choice
                // starts no further scroll. An invalid choice keeps the total, which then adds to
                // the next scroll.
                if (isValidItem(newFocus)) {
                    focus = newFocus;
                    notifyItemFocusChanged();
                    totalScrollDistance = 0;
                }
            }
        };
        rv.addOnScrollListener(scrollListener);
    }

    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }

    /**
     * Returning false keeps Android from moving focus into child views; focus is tracked by
     * position instead.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    /**
     * Sends every kind of adapter change to one handler that ignores the range arguments.
     */
    private class FocusAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onDataChanged();
        }

        /**
         * Keeps focus when it is still valid and visible after the change; otherwise picks a new
         * position and applies it through setFocus, which drops it if out of range.
         */
        private void onDataChanged() {
            if (!HornUtils.isEnableKeyboard()) return;
            if (isValidItem(focus) && McListUtils.isVisible(getRecyclerView(), focus)) {
                notifyItemFocusChanged();
            } else {
                int newFocus = McListUtils.findNewFocusItem(getRecyclerView());
                setFocus(newFocus);
            }
        }
    }
}
