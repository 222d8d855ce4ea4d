/*
 * Keeps one focused row of a React Native scroll list and moves it with key presses. The focused
 * row is held as an ItemInfo with its geometry and stableId. On attach the node finds the
 * ReactScrollView, focuses the first row and installs layout and scroll listeners. Direction keys
 * move focus to a neighbouring row or scroll to an edge, and other keys go to the focused row's
 * NodeFlatItem while that row is visible. After each focus change the new and the previous rows
 * are told to refresh, and detach removes the listeners and drops the cached scroll view.
 */
package com.sankuai.saas.foundation.mrn.focus.flatlist;

import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.view.ReactViewGroup;
import com.sankuai.saas.foundation.mrn.focus.FocusHelper;
import com.sankuai.saas.foundation.mrn.focus.HornUtils;
import com.sankuai.saas.foundation.mrn.focus.KeyDoubleClickHelper;
import com.sankuai.saas.foundation.mrn.focus.MRNKeyViewManager;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;
import com.sankuai.saas.foundation.mrn.focus.NodeBase;
import com.sankuai.saas.foundation.mrn.focus.ReactListRefreshEvent;
import com.sankuai.saas.foundation.mrn.focus.ScrollChangeHelper;

import java.util.Objects;
import java.util.Set;

public class NodeFlatList extends NodeBase {
    public static final String ROLE_NAME = "FlatList";
    /**
     * Minimum gap between handled direction presses. Presses at 1000 and 1040 ms handle only the
     * first, and a press at 1070 ms is handled because 1070 - 1000 = 70 is not below 64.
     */
    private static long KEY_EVENT_THROTTLE_MS = 64;
    // 聚焦与失焦节点信息
    private ItemInfo focusInfo = null;
    /**
     * Row notified on the previous focus change, kept so that row can refresh back to its
     * unfocused look.
     */
    private ItemInfo lastFocusInfo = null;

    // 滚动事件管理类
    ScrollChangeHelper scrollHelper;

    // 上次按键事件时间
    private long lastKeyEventTime = 0;

    // 事件监听
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private View.OnLayoutChangeListener contentHeightChangeListener;
    /**
     * Content height seen by the layout listener; 0 means no height has been recorded yet.
     */
    private int lastHeight = 0;

    // 节点引用
    private ReactScrollView scrollViewRef;

    public NodeFlatList(MrnKeyViewGroup group, NodeBase parentNode) {
        super(group, parentNode);
    }

    @Override
    protected boolean executeKeyEvent(KeyEvent event) {
        // Reading the scroll view here may trigger full initialization through getScrollView.
        final ScrollView scrollView = getScrollView();

        // The refresh check runs before the ACTION_DOWN filter, so the double-click helper
        // receives every event while the list sits at scrollY 0. Because of short-circuiting, it
        // receives no events at any other scroll position.
        if (focusViewGroup != null && scrollView != null && scrollView.getScrollY() == 0 && KeyDoubleClickHelper.handleKeyEvent(event)) {
            // The cast assumes the focus view group's context is a ReactContext.
            final EventDispatcher eventDispatcher = MRNKeyViewManager.getEventDispatcher((ReactContext) focusViewGroup.getContext(), focusViewGroup);
            if (eventDispatcher != null) {
                // 执行列表刷新
                eventDispatcher.dispatchEvent(new ReactListRefreshEvent(focusViewGroup.getId()));
            }
            // The key is consumed even when no dispatcher was found.
            return true;
        }
        // Only key-down events navigate; key-up events are left to the caller.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // 处理方向键
        int keyDirection = FocusHelper.getDirectionFromKeyEvent(event);
        // A nonzero value from FocusHelper marks a direction key; any other key returns false.
        if (keyDirection != 0) {
            long currentEventTime = System.currentTimeMillis();
            if (currentEventTime - lastKeyEventTime < KEY_EVENT_THROTTLE_MS) {
                // A swallowed press does not update lastKeyEventTime, so a held key moves at most
                // once per throttle window.
                return true;
            }
            handleDirectionNavigation(keyDirection);
            lastKeyEventTime = currentEventTime;
            return true;
        }

        return false;
    }

    /**
     * Re-initializes lazily when the stored row is stale. Returns null when the list has no rows
     * or the keyboard flag is off.
     */
    public String getFocus() {
        if (!isValidItem(focusInfo)) {
            initializeFocus();
        }

        if (focusInfo == null) {
            return null;
        }

        return focusInfo.stableId;
    }

    /**
     * Runs when no neighbouring row exists. For down, the content is 2000 px and the viewport 800
     * px, so maxScrollY is 1200. Content shorter than the viewport gives a value of 0 or less, and
     * no scroll happens. Directions other than up and down do nothing.
     */
    void handleBoundary(int direction) {
        ScrollView scrollView = getScrollView();
        if (scrollView == null) return;

        if (direction == View.FOCUS_UP) {
            // 上边界 - 滚动到顶部
            printDevLog("handleBoundary smoothScrollTo 0,0");
            scrollView.smoothScrollTo(0, 0);
        } else if (direction == View.FOCUS_DOWN) {
            // 下边界 - 滚动到底部
            View contentView = scrollView.getChildAt(0);
            if (contentView == null) return;
            int maxScrollY = contentView.getHeight() - scrollView.getHeight();
            if (maxScrollY > 0) {
                printDevLog("handleBoundary smoothScrollTo 0," + maxScrollY);
                scrollView.smoothScrollTo(0, maxScrollY);
            }
        }
    }

    /**
     * While a scroll is in progress the key is dropped with false and is not offered to the parent
     * either.
     */
    @Override
    public boolean notifyKeyEvent(KeyEvent event) {
        // 滚动中不处理事件
        if (scrollHelper != null && scrollHelper.isScrolling()) return false;

        // 没有有效的节点，由父节点处理
        if (!isValidItem(focusInfo)) return super.notifyKeyEvent(event);

        // 焦点不可见，由父节点处理
        if (!FlatListUtils.isVisible(focusInfo, getScrollView()))
            return super.notifyKeyEvent(event);

        // 找到焦点节点View，直接透传
        View itemView = findItemView(focusInfo);
        // The first MrnKeyViewGroup under the row view receives the key only if its role is a
        // NodeFlatItem; otherwise the parent handles it.
        MrnKeyViewGroup group = FocusHelper.findChild(itemView, MrnKeyViewGroup.class);
        if (group != null && group.nodeRole instanceof NodeFlatItem) {
            NodeFlatItem node = (NodeFlatItem) group.nodeRole;
            return node.notifyKeyEvent(event);
        }

        return super.notifyKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initializeIfNeeded();
    }

    /**
     * Listeners are removed before release clears scrollViewRef, because both removal paths look
     * the scroll view and content container up through it.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeLayoutChangeListener();
        removeScrollListener();
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Returning false keeps Android from moving focus into child views; focus is tracked here
     * through focusInfo instead.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // NodeFlatList 不处理 requestFocus
        return false;
    }

    /**
     * Always returns false. It only brings the stored row back into view and re-notifies, or picks
     * the first row when the stored one is invalid.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (isValidItem(focusInfo)) {
            ensureFocusVisible();
            notifyItemFocusChanged();
        } else {
            initializeFocus();
        }
        return false;
    }

    /**
     * The first focus is treated as moving down.
     */
    public void setFocus(ItemInfo focus) {
        printDevLog("setFocus: focus=" + focus);
        if (!HornUtils.isEnableKeyboard()) return;
        if (!isValidItem(focus)) return;

        if (focusInfo == null) {
            // 第一个聚焦的item
            handleNewFocus(focus, View.FOCUS_DOWN);
            return;
        }

        // 根据与当前焦点的位置关系确定方向
        handleNewFocus(focus, focus.top <= focusInfo.top ? View.FOCUS_UP : View.FOCUS_DOWN);
    }

    /**
     * Builds the row info from the nearest ReactViewGroup ancestor of the item's view group. A row
     * whose top equals the current one is ignored, so cells sharing a top never take focus this
     * way.
     */
    public void callFocusFromItem(NodeFlatItem item) {
        ReactViewGroup container = FocusHelper.findParent(item.getFocusViewGroup(), ReactViewGroup.class);
        if (container == null) return;
        ItemInfo newFocusInfo = FlatListUtils.createItemInfo(container);
        if (newFocusInfo == null) return;

        if (focusInfo == null) {
            handleNewFocus(newFocusInfo, View.FOCUS_DOWN);
        } else if (newFocusInfo.top != focusInfo.top) {
            handleNewFocus(newFocusInfo, newFocusInfo.top <= focusInfo.top ? View.FOCUS_UP : View.FOCUS_DOWN);
        }
    }

    // ------------------------- Private Methods -------------------------

    // 确保当前选中的item可以完全可见
    private void ensureFocusVisible() {
        // Scrolls only when the visibility info reports the row as not fully visible; the target
        // offset comes from FlatListUtils.
        if (!isValidItem(focusInfo)) return;
        ReactScrollView scrollView = getScrollView();
        ItemVisibilityInfo visibilityInfo = FlatListUtils.getItemVisibilityInfo(focusInfo, scrollView);
        if (visibilityInfo == null) return;
        printDevLog("ensureFocusVisible " + visibilityInfo);
        if (visibilityInfo.isFullyVisible) return;
        final int scrollY = FlatListUtils.getTargetScrollY(visibilityInfo);
        printDevLog("ensureFocusVisible smoothScrollTo 0," + scrollY);
        scrollViewRef.smoothScrollTo(0, scrollY);
    }

    // 查找内容容器（scrollView的第一个子View）
    private ViewGroup findContentContainer() {
        ScrollView scrollView = getScrollView();
        if (scrollView == null) return null;
        if (scrollView.getChildCount() <= 0) return null;

        View contentView = scrollView.getChildAt(0);
        if (contentView instanceof ViewGroup) return (ViewGroup) contentView;

        return null;
    }

    // 找到ItemInfo对应的View 用于事件委托
    private View findItemView(ItemInfo targetInfo) {
        ViewGroup contentContainer = findContentContainer();
        if (contentContainer == null) return null;

        // 第一轮：尝试通过 stableId 匹配
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View itemView = contentContainer.getChildAt(i);
            MrnKeyViewGroup item = FocusHelper.findChild(itemView, MrnKeyViewGroup.class);
            if (item != null && item.nodeRole instanceof NodeFlatItem) {
                NodeFlatItem flatItemNode = (NodeFlatItem) item.nodeRole;
                String stableId = flatItemNode.getStableId();
                if (Objects.equals(stableId, targetInfo.stableId)) {
                    printDevLog("findItemView: found by stableId match at position " + i);
                    return itemView;
                }
            }
        }

        printDevLog("findItemView: stableId match failed, trying position match");

        // 第二轮：回退到位置匹配（5像素阈值）
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View itemView = contentContainer.getChildAt(i);

            int top = itemView.getTop();
            int bottom = itemView.getBottom();
            int left = itemView.getLeft();
            int right = itemView.getRight();

            // The tolerance is strict. For a target top of 100, a child top of 103 or 104 matches
            // and 105 does not, and all four edges must pass.
            if (Math.abs(top - targetInfo.top) < 5 && Math.abs(bottom - targetInfo.bottom) < 5 && Math.abs(left - targetInfo.left) < 5 && Math.abs(right - targetInfo.right) < 5) {
                printDevLog("findItemView: found by position match at position " + i);
                return itemView;
            }
        }

        printDevLog("findItemView: no match found for " + targetInfo);
        return null;
    }

    // 向上查找滚动View
    private ReactScrollView findScrollView() {
        if (scrollViewRef != null) {
            return scrollViewRef;
        }
        for (MrnKeyViewGroup view : focusViewGroup.mChild) {
            ReactScrollView scrollView = FocusHelper.findParent(view, ReactScrollView.class);
            if (scrollView != null) {
                scrollViewRef = scrollView;
                return scrollViewRef;
            }
        }
        return null;
    }

    private int getItemCount() {
        ViewGroup container = findContentContainer();
        if (container == null) return 0;
        return container.getChildCount();
    }

    /**
     * Any caller of this method can trigger initializeIfNeeded as a side effect, which initializes
     * focus and installs listeners.
     */
    private ReactScrollView getScrollView() {
        if (scrollViewRef == null) {
            initializeIfNeeded();
        }
        return scrollViewRef;
    }

    // ------------------------- 核心方法 -------------------------

    // 处理方向导航
    private void handleDirectionNavigation(int direction) {
        // A stale row is replaced by a fresh initial focus instead of being moved from.
        if (!isValidItem(focusInfo)) {
            // 节点无效，重新初始化
            initializeFocus();
            return;
        }

        // 判断是超长节点
        if (FlatListUtils.handleLargeItemScroll(getScrollView(), focusInfo, direction)) {
            // 超长节点，直接处理
            return;
        }

        // 查找新选中的焦点
        ItemInfo newFocusInfo = FlatListUtils.findNewFocus(findContentContainer(), focusInfo, direction);
        // 边界处理
        if (newFocusInfo == null) {
            handleBoundary(direction);
            return;
        }

        // 新焦点为当前焦点，不处理
        if (newFocusInfo.equals(focusInfo)) return;

        // 处理新选中节点
        handleNewFocus(newFocusInfo, direction);
    }

    // 处理新选中的item
    private void handleNewFocus(ItemInfo newFocusInfo, int direction) {
        // focusInfo is assigned before scrolling, so notifyItemFocusChanged and the scroll
        // listener already see the new row.
        if (!HornUtils.isEnableKeyboard()) return;
        if (!isValidItem(newFocusInfo)) return;
        // 获取ReactScrollView
        ReactScrollView scrollView = getScrollView();
        if (scrollView == null) return;

        focusInfo = newFocusInfo;

        if (FlatListUtils.isCompletelyVisible(newFocusInfo, scrollView)) {
            // 完全可见，通知item焦点变化
            notifyItemFocusChanged();
            return;
        }

        // 滚动处理
        if (direction == View.FOCUS_UP) {
            // 向上滚动，滚动到选中节点
            FlatListUtils.handleNewFocusUp(scrollView, newFocusInfo);
        } else if (direction == View.FOCUS_DOWN) {
            // 向下滚动，滚动到选中节点
            FlatListUtils.handleNewFocusDown(scrollView, newFocusInfo);
        }

        // 通知item焦点变化
        notifyItemFocusChanged();
    }

    // 初始化滚动监听
    private void initScrollListener() {
        // The state listener is created once per helper. When scrolling stops and the focused row
        // is gone from view, a new row is chosen in the scroll's direction.
        final ReactScrollView scrollView = getScrollView();
        if (scrollView == null) return;

        if (scrollHelper == null) {
            scrollHelper = new ScrollChangeHelper();
            scrollHelper.setOnScrollStateChangeListener(new ScrollChangeHelper.OnScrollStateChangeListener() {
                // Offset captured when scrolling starts and compared when it stops. Starting at
                // 300 and stopping at 900 gives isDown true.
                int lastScrollY = 0;

                @Override
                public void onScrollStateChanged(boolean isScrolling) {
                    printDevLog("onScrollStateChanged: scrolling=" + isScrolling);
                    if (isScrolling) {
                        lastScrollY = scrollView.getScrollY();
                        return;
                    }

                    // A row that is still visible keeps focus, so scrolling alone does not move
                    // focus off it.
                    if (isValidItem(focusInfo) && FlatListUtils.isVisible(focusInfo, scrollView))
                        return;
                    boolean isDown = lastScrollY < scrollView.getScrollY();
                    ItemInfo itemInfo = FlatListUtils.findNewFocusItem(findContentContainer(), scrollView, isDown);
                    if (itemInfo != null) {
                        focusInfo = itemInfo;
                        notifyItemFocusChanged();
                    }
                }
            });
        }
        // On newer API levels the view's own scroll-change listener feeds the helper. Otherwise a
        // ViewTreeObserver listener passes changed positions to the helper with a null view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(scrollHelper::onScrollChange);
        } else {
            // This guard keeps the older path from registering a second tree listener on repeated
            // initialization.
            if (scrollChangedListener != null) return;
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                private int lastScrollY = 0;
                private int lastScrollX = 0;

                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    int scrollX = scrollView.getScrollX();
                    // The tree observer fires for scrolls anywhere in the window, so only changes
                    // of this scroll view's offset reach the helper.
                    if (scrollX != lastScrollX || scrollY != lastScrollY) {
                        // 模拟触发scrollHelper的滚动状态管理
                        if (scrollHelper != null)
                            scrollHelper.onScrollChange(null, scrollX, scrollY, lastScrollX, lastScrollY);
                        lastScrollX = scrollX;
                        lastScrollY = scrollY;
                    }
                }
            };
            getScrollView().getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    private void initializeFocus() {
        initializeFocus(false);
    }

    /**
     * The scroll view is resolved first because focus, layout and scroll setup all read it. Called
     * on attach and from getScrollView.
     */
    private void initializeIfNeeded() {
        scrollViewRef = findScrollView();
        if (scrollViewRef == null) return;

        initializeFocus();
        initializeLayoutChangeListener();
        initScrollListener();
    }

    private void initializeLayoutChangeListener() {
        ViewGroup contentContainer = findContentContainer();
        if (contentContainer == null) return;

        // The listener is registered once, and the lambda keeps the container found at
        // registration.
        if (contentHeightChangeListener != null) return;
        contentHeightChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (!HornUtils.isEnableKeyboard()) return;
            int newHeight = contentContainer.getHeight();
            int scrollHeight = scrollViewRef.getHeight();
            // With lastHeight 5000 and a viewport of 800, a new height below 4200 resets focus to
            // the first row. A new height of 4500 only records the height.
            if (newHeight < lastHeight - scrollHeight) {
                // 高度明显变小，需要重新计算
                printDevLog("layoutChangeListener: newHeight < lastHeight - scrollHeight is true!!!  newHeight:" + newHeight + " lastHeight:" + lastHeight + " scrollHeight:" + scrollHeight);
                lastHeight = newHeight;
                initializeFocus(true);
                return;
            }
            // The first measured height also forces a reset.
            if (lastHeight <= 0) {
                printDevLog("layoutChangeListener: first init height!!!   newHeight:" + newHeight + " lastHeight:" + lastHeight + " scrollHeight:" + scrollHeight);
                lastHeight = newHeight;
                initializeFocus(true);
                return;
            }
            printDevLog("layoutChangeListener: update height  newHeight:" + newHeight + " lastHeight:" + lastHeight + " scrollHeight:" + scrollHeight);
            lastHeight = newHeight;
        };
        contentContainer.addOnLayoutChangeListener(contentHeightChangeListener);
    }

    /**
     * With force, a still-valid row is discarded and focus restarts at the first child.
     */
    private void initializeFocus(boolean force) {
        if (!HornUtils.isEnableKeyboard()) return;
        int itemCount = getItemCount();
        printDevLog("initializeFocus: itemCount=" + itemCount);
        if (itemCount <= 0) return;

        if (isValidItem(focusInfo) && !force) {
            ensureFocusVisible();
            notifyItemFocusChanged();
            return;
        }

        // 设置初始焦点为第一个节点
        ViewGroup contentContainer = findContentContainer();
        if (contentContainer == null) return;
        if (contentContainer.getChildCount() > 0) {
            View firstItem = contentContainer.getChildAt(0);
            ItemInfo itemInfo = FlatListUtils.createItemInfo(firstItem);
            if (itemInfo != null) {
                // setFocus repeats the keyboard and validity checks. When a row is already
                // focused, the direction comes from comparing tops.
                setFocus(itemInfo);
            }
        }
    }

    /**
     * A row is usable only if it has positive height and lies inside the content container. A top
     * of 0 with a bottom of 0 fails. A bottom beyond the container height fails after the list
     * shrinks, which leads callers to re-initialize.
     */
    private boolean isValidItem(ItemInfo itemInfo) {
        if (itemInfo == null) return false;
        if (itemInfo.top < 0) return false;
        if (itemInfo.bottom <= itemInfo.top) return false;
        if (itemInfo.height <= 0) return false;
        ViewGroup contentContainer = findContentContainer();
        if (contentContainer == null) return false;
        if (itemInfo.bottom > contentContainer.getHeight()) return false;
        return true;
    }

    // 通知item焦点变化
    private void notifyItemFocusChanged() {
        // Only rows whose stableId matches the new or the previous focus refresh; all other rows
        // are left alone.
        if (!isValidItem(focusInfo)) return;

        Set<MrnKeyViewGroup> mChild = focusViewGroup.mChild;
        if (mChild == null || mChild.isEmpty()) return;

        ItemInfo curFocusInfo = focusInfo;

        for (MrnKeyViewGroup group : mChild) {
            if (group.nodeRole instanceof NodeFlatItem) {
                NodeFlatItem flatItemNode = (NodeFlatItem) group.nodeRole;
                String stableId = flatItemNode.getStableId();
                if (Objects.equals(stableId, curFocusInfo.stableId)) {
                    flatItemNode.refreshFocusState();
                } else if (lastFocusInfo != null && Objects.equals(stableId, lastFocusInfo.stableId)) {
                    flatItemNode.refreshFocusState();
                }
            }
        }

        // lastFocusInfo advances only after the loop, so the previously focused row still gets its
        // refresh in this pass. The comparison is by reference.
        if (lastFocusInfo != curFocusInfo) {
            lastFocusInfo = curFocusInfo;
        }
    }

    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }

    // 统一的资源释放方法
    private void release() {
        // Clearing the cache means the next getScrollView call searches and initializes again.
        scrollViewRef = null;
        // 释放ScrollChangeHelper
        if (scrollHelper != null) {
            scrollHelper.release();
            scrollHelper = null;
        }
    }

    private void removeLayoutChangeListener() {
        // The container is found through the scroll view, so this must run before release.
        ViewGroup contentContainer = findContentContainer();
        if (contentContainer == null) return;
        if (contentHeightChangeListener != null) {
            contentContainer.removeOnLayoutChangeListener(contentHeightChangeListener);
            contentHeightChangeListener = null;
        }
    }

    private void removeScrollListener() {
        // Only the tree-observer listener is removed here; the helper is released in release.
        final ScrollView scrollView = getScrollView();
        if (scrollView != null && scrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
    }
}
