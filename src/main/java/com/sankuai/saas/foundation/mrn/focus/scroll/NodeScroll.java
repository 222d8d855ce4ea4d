/*
 * Links a focus node to the first ReactScrollView under its view group, so that keyboard focus
 * stays within the visible part of the scroll content. On attach it finds and caches the scroll
 * view. It then adds a layout listener to the scroll view's first child, the content container,
 * and a scroll listener that feeds a ScrollChangeHelper. On detach it removes both listeners and
 * clears the cache. When scrolling stops and the focused item is outside the viewport, ScrollUtils
 * picks a replacement and ScrollLockHelper focuses it, while focus entering the node goes to the
 * first visible child after FocusHelper sorting.
 */
package com.sankuai.saas.foundation.mrn.focus.scroll;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.facebook.react.views.scroll.ReactScrollView;
import com.sankuai.saas.foundation.mrn.focus.FocusHelper;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;
import com.sankuai.saas.foundation.mrn.focus.NodeBase;
import com.sankuai.saas.foundation.mrn.focus.ScrollChangeHelper;

import java.util.Set;

public class NodeScroll extends NodeBase {
    public static final String ROLE_NAME = "ScrollView";

    /**
     * Created once in initScrollListener and set to null in release(). It receives each scroll
     * offset change and reports scrolling or stopped state to the listener set on it.
     */
    ScrollChangeHelper scrollHelper;
    // 保存内容容器上次的高度，用来判断内容高度的变化
    private int lastHeight = 0;

    // 监听器成员变量
    private View.OnLayoutChangeListener contentHeightChangeListener;

    /**
     * Set only on platform versions up to M, where scroll changes come from the ViewTreeObserver
     * rather than View.setOnScrollChangeListener.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * Filled by findScrollView. It is null until a ReactScrollView is found and again after
     * release().
     */
    private ReactScrollView scrollViewRef;

    /**
     * 构造函数，初始化 NodeScroll
     */
    public NodeScroll(MrnKeyViewGroup focusViewGroup, NodeBase parent) {
        super(focusViewGroup, parent);
    }
    
    /**
     * Returns the scroll view's first child when that child is a ViewGroup, otherwise null. If
     * nothing is cached yet, the call can start initialization through getScrollView.
     */
    private ViewGroup findContentContainer() {
        ScrollView scrollView = getScrollView();
        if (scrollView == null) return null;

        // 检查ScrollView是否有子视图
        if (scrollView.getChildCount() > 0) {
            View firstChild = scrollView.getChildAt(0);
            if (firstChild instanceof ViewGroup) {
                return (ViewGroup) firstChild;
            }
        }
        return null;
    }

    /**
     * 查找 ReactScrollView 并缓存
     */
    private ReactScrollView findScrollView() {
        if (scrollViewRef != null) {
            return scrollViewRef;
        }
        // The result stays null when no ReactScrollView exists under the group yet, so later calls
        // search again.
        scrollViewRef = FocusHelper.findChild(focusViewGroup, ReactScrollView.class);
        return scrollViewRef;
    }

    /**
     * 获取 ScrollView，尚未找到时执行初始化
     */
    private ReactScrollView getScrollView() {
        if (scrollViewRef == null) {
            initializeIfNeeded();
        }
        return scrollViewRef;
    }

    private void initializeFocus() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 初始化 scrollViewRef 及相关监听器
        initializeIfNeeded();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed while scrollViewRef is still cached. After release() clears it,
        // the lookups in the remove methods would run initialization again instead.
        removeLayoutChangeListener();
        removeScrollListener();
        super.onDetachedFromWindow();
        release();
    }

    private void release() {
        scrollViewRef = null;
        if (scrollHelper != null) {
            scrollHelper.release();
            scrollHelper = null;
        }
    }


    /**
     * 懒加载初始化 ScrollView、内容高度变化监听器和滚动监听器
     */
    private void initializeIfNeeded() {
        // Repeated calls, on every attach and on every getScrollView miss, do not stack listeners.
        // Each installer checks its own field first, and setOnScrollChangeListener replaces the
        // earlier listener.
        scrollViewRef = findScrollView();
        if (scrollViewRef != null) {
            initializeFocus();
            initializeLayoutChangeListener();
            initScrollListener();
        }
    }

    private void initializeLayoutChangeListener() {
        ViewGroup contentContainer = findContentContainer();
        if (contentContainer == null) {
            return;
        }

        // 已存在监听器则不重复添加
        if (contentHeightChangeListener != null) return;
        // The lambda captures this contentContainer, so it keeps reading that view's height even
        // if the scroll view later gets a different first child.
        contentHeightChangeListener = (View viewRef, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            // 获取contentContainer的高度
            int newHeight = contentContainer.getHeight();
            // 获取ScrollView容器的高度
            int scrollHeight = scrollViewRef.getHeight();
            // Content shrank by more than one viewport height. For example, lastHeight 3000,
            // scrollHeight 800 and newHeight 2000 give 2000 < 2200, so focus is initialized again.
            // A shrink to 2500 only updates lastHeight.
            if (newHeight < lastHeight - scrollHeight) {
                printDevLog("layoutChangeListener: newHeight < lastHeight - scrollHeight is true!!!  " + "newHeight:" + newHeight + " lastHeight:" + lastHeight + " scrollHeight:" + scrollHeight);
                lastHeight = newHeight;
                initializeFocus();
            } else if (lastHeight <= 0) {
                printDevLog("layoutChangeListener: first init height!!!  " + " newHeight:" + newHeight + " lastHeight:" + lastHeight + " scrollHeight:" + scrollHeight);
                lastHeight = newHeight;
                initializeFocus();
            } else {
                printDevLog("layoutChangeListener: update height  newHeight:" + newHeight + " lastHeight:" + lastHeight + " scrollHeight:" + scrollHeight);
                lastHeight = newHeight;
            }
        };
        contentContainer.addOnLayoutChangeListener(contentHeightChangeListener);
    }

    private void removeLayoutChangeListener() {
        ViewGroup contentContainer = findContentContainer();
        // If the container cannot be found, nothing is removed and contentHeightChangeListener
        // stays set. A later initializeLayoutChangeListener call then does not add a new listener.
        if (contentContainer != null && contentHeightChangeListener != null) {
            contentContainer.removeOnLayoutChangeListener(contentHeightChangeListener);
            contentHeightChangeListener = null;
        }
    }


    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        printDevLog("onRequestFocusInDescendants " + FocusHelper.getFocusDirectionName(direction));
        // 获取子项
        Set<MrnKeyViewGroup> children = focusViewGroup.mChild;
        int childCount = children.size();
        // The array is sized for all children, but only the first validCount slots are filled and
        // sorted.
        View[] enableChild = new View[childCount];
        // 过滤不可见元素
        int validCount = 0;
        for (MrnKeyViewGroup child : children) {
            // If scrollViewRef is still null, isVisible returns false for every child, so no child
            // qualifies.
            if (ScrollUtils.isVisible(child, scrollViewRef)) {
                enableChild[validCount++] = child;
            }
        }

        // 对可见元素排序
        boolean isRtl = focusViewGroup.isLayoutRtl();
        FocusHelper.sort(enableChild, 0, validCount, focusViewGroup, isRtl);
        // When no child is visible, slot 0 stays null, so the method returns false and does not
        // take focus.
        if (childCount == 0 || enableChild[0] == null) {
            return false;
        }
        return enableChild[0].requestFocus();
    }

    @Override
    public void touchRequestFocus() {
    }

    private void initScrollListener() {
        ReactScrollView scrollView = getScrollView();
        if (scrollView == null) return;

        if (scrollHelper == null) {
            scrollHelper = new ScrollChangeHelper();
            scrollHelper.setOnScrollStateChangeListener(new ScrollChangeHelper.OnScrollStateChangeListener() {
                // Scroll offset recorded when scrolling starts. It is compared with the offset
                // when scrolling stops.
                int lastScrollY = 0;

                @Override
                public void onScrollStateChanged(boolean scrolling) {
                    printDevLog("onScrollStateChanged: scrolling=" + scrolling);
                    if (scrolling) {
                        // 保存滚动开始时的位置，用来判断滚动方向：
                        // 在滚动停止处判断当前位置和之前位置，就可以知道滚动方向
                        lastScrollY = scrollView.getScrollY();
                    } else {
                        // 获取当前焦点所在View
                        View currentFocus = focusViewGroup.findFocus();
                        if (currentFocus instanceof MrnKeyViewGroup) {
                            MrnKeyViewGroup focusedChild = (MrnKeyViewGroup) currentFocus;
                            // 获取当前focus元素是否位于可视范围内，否则就尝试获取新的焦点元素
                            if (ScrollUtils.isVisible(focusedChild, scrollView)) {
                                return;
                            }
                            // True when scrollY grew, meaning the content moved up. For example, a
                            // start at 200 and a stop at 600 give true, and ScrollUtils then
                            // prefers the item whose top is nearest the viewport top.
                            boolean scrollingUp = lastScrollY < scrollView.getScrollY();
                            MrnKeyViewGroup newFocus = ScrollUtils.findNewFocusItem(findContentContainer(), scrollView, scrollingUp);
                            if (newFocus != null) {
                                // Focusing through the lock stops requestFocus from scrolling the
                                // view away from where the user stopped.
                                ScrollLockHelper.focusWithoutScroll(scrollView, newFocus);
                            }
                        }
                    }
                }
            });
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(scrollHelper::onScrollChange);
        } else {
            // Prevents a second tree-observer listener on repeated initialization.
            if (scrollChangedListener != null) {
                return;
            }
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                private int lastScrollY = 0;
                private int lastScrollX = 0;

                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    int scrollX = scrollView.getScrollX();
                    // The tree observer also fires for other scrolls in the window. Only changes
                    // to this scroll view's own offset are forwarded, with null as the view and
                    // the previous offsets as the old values.
                    if (scrollX != lastScrollX || scrollY != lastScrollY) {
                        if (scrollHelper != null) {
                            scrollHelper.onScrollChange(null, scrollX, scrollY, lastScrollX, lastScrollY);
                        }
                        lastScrollX = scrollX;
                        lastScrollY = scrollY;
                    }
                }
            };
            getScrollView().getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    private void removeScrollListener() {
        ReactScrollView scrollView = getScrollView();
        if (scrollView == null) return;
        
        // Only the tree-observer listener is removed here. The listener set through
        // setOnScrollChangeListener is left in place.
        if (scrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
    }
}
