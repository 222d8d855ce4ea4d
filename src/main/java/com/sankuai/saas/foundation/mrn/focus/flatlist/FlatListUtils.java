/*
 * Geometry helpers for keyboard focus in a FlatList rendered inside a ReactScrollView. Children of
 * the content container are turned into ItemInfo snapshots holding layout bounds and a stable id.
 * The other methods compare those bounds with the scroll view's scrollY and height to find visible
 * items or choose the next item up or down, and to compute scroll deltas that bring an item into
 * view. The snapshots are relative to the container while scrollY belongs to the scroll view, so
 * the comparisons hold only when that container is the content being scrolled.
 */
package com.sankuai.saas.foundation.mrn.focus.flatlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.react.views.scroll.ReactScrollView;
import com.sankuai.saas.foundation.mrn.focus.FocusHelper;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;

import java.util.Objects;

public class FlatListUtils {

    // 创建指定的每个Item的容器view信息
    public static ItemInfo createItemInfo(View containerView) {
        if (containerView == null) {
            return null;
        }
        // 查找实际挂载业务element的容器，此处是FlatList item容器
        MrnKeyViewGroup itemContainerFVG = FocusHelper.findChild(containerView, MrnKeyViewGroup.class);
        // A child counts as an item only if its first MrnKeyViewGroup found by
        // FocusHelper.findChild has a NodeFlatItem role; anything else yields null and callers
        // skip it.
        if (itemContainerFVG == null || !(itemContainerFVG.nodeRole instanceof NodeFlatItem)) {
            return null;
        }
        ItemInfo itemInfo = new ItemInfo();
        // Bounds come from the outer container view, relative to its parent, while the stable id
        // comes from the inner item group.
        itemInfo.top = containerView.getTop();
        itemInfo.bottom = containerView.getBottom();
        itemInfo.left = containerView.getLeft();
        itemInfo.right = containerView.getRight();
        itemInfo.width = containerView.getWidth();
        itemInfo.height = containerView.getHeight();
        itemInfo.stableId = itemContainerFVG.getStableId();
        return itemInfo;
    }

    // 根据滚动方向确定重新聚焦的item
    @Nullable
    public static ItemInfo findNewFocusItem(ViewGroup container, ReactScrollView scrollView, boolean isScrollingUp) {
        if (container == null || scrollView == null) {
            return null;
        }
        int scrollY = scrollView.getScrollY();
        int viewportHeight = scrollView.getHeight();
        final int childCount = container.getChildCount();

        ItemInfo fullyVisibleFocusTarget = null;
        int bestFullyVisibleScore = Integer.MAX_VALUE;

        ItemInfo partiallyVisibleFocusTarget = null;
        float maxVisibilityRatio = 0.0f;

        for (int i = 0; i < childCount; i++) {
            final View child = container.getChildAt(i);
            final int childTopInContainer = child.getTop();
            final int childBottomInContainer = child.getBottom();
            final int childHeight = child.getHeight();

            final int childTopInViewport = childTopInContainer - scrollY;
            final int childBottomInViewport = childBottomInContainer - scrollY;

            // Only children overlapping the viewport are considered: a child ending exactly at the
            // viewport top (bottom 0 in viewport terms) is excluded.
            if (childBottomInViewport > 0 && childTopInViewport < viewportHeight) {
                final int visibleTop = Math.max(0, childTopInViewport);
                final int visibleBottom = Math.min(viewportHeight, childBottomInViewport);
                final int visibleHeightInViewport = visibleBottom - visibleTop;
                // Fraction of the child's height on screen. Example: viewport 1000, scrollY 200,
                // child 900..1300 gives viewport span 700..1100, visible 700..1000, ratio 300/400
                // = 0.75.
                final float visibilityRatio = (float) visibleHeightInViewport / childHeight;

                final ItemInfo currentItem = createItemInfo(child);
                if (currentItem == null) {
                    continue;
                }

                // Items at least 60% visible are ranked by position. Scrolling up prefers the one
                // whose top is nearest the viewport top; scrolling down prefers the one whose
                // bottom is nearest the viewport bottom. In the example above, scrolling down
                // gives 1000 - 1100 = -100, clamped to 0, and scrolling up gives 700.
                if (visibilityRatio >= 0.6f) {
                    int score;
                    if (isScrollingUp) {
                        score = childTopInViewport;
                    } else {
                        score = viewportHeight - childBottomInViewport;
                    }
                    if (score < 0) {
                        // Because of clamping, several items can share score 0; the strict
                        // comparison below keeps the first one in child order.
                        score = 0;
                    }

                    if (fullyVisibleFocusTarget == null || score < bestFullyVisibleScore) {
                        bestFullyVisibleScore = score;
                        fullyVisibleFocusTarget = currentItem;
                    }
                }

                // Fallback tracking: the first visible item is always taken, then replaced only by
                // a strictly higher ratio.
                if (partiallyVisibleFocusTarget == null || visibilityRatio > maxVisibilityRatio) {
                    maxVisibilityRatio = visibilityRatio;
                    partiallyVisibleFocusTarget = currentItem;
                }
            }
        }

        // 优先使用可见比例不低于0.6且位置最好的项，否则回退到可见比例最高的项
        if (fullyVisibleFocusTarget != null) {
            return fullyVisibleFocusTarget;
        }
        return partiallyVisibleFocusTarget;
    }

    // 找到容器中可见的第一个item
    @Nullable
    public static ItemInfo findFirstVisibleItem(ViewGroup container, ReactScrollView scrollView) {
        if (container == null || scrollView == null) {
            return null;
        }
        int scrollY = scrollView.getScrollY();
        int viewportHeight = scrollView.getHeight();

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            int childTopInViewport = child.getTop() - scrollY;
            int childBottomInViewport = child.getBottom() - scrollY;

            // Returns the first visible child in child order that is a real item; child order is
            // assumed to follow layout order.
            boolean isCurrentItemVisible = childBottomInViewport > 0 && childTopInViewport < viewportHeight;

            if (isCurrentItemVisible) {
                ItemInfo info = createItemInfo(child);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    // 按方向在容器中查找离当前焦点item最近的新焦点item
    @Nullable
    public static ItemInfo findNewFocus(ViewGroup container, ItemInfo focusInfo, int direction) {
        if (container == null) {
            return null;
        }
        final int childCount = container.getChildCount();
        // With zero or one child there is nothing else to move to.
        if (childCount <= 1) {
            return null;
        }
        if (focusInfo == null) {
            return null;
        }
        final int focusCenterX = (focusInfo.left + focusInfo.right) / 2;

        int bestScore = Integer.MAX_VALUE;
        ItemInfo bestItem = null;
        int bestOverlapWidth = 0;

        for (int i = 0; i < childCount; i++) {
            final ItemInfo candidate = createItemInfo(container.getChildAt(i));
            // The current item is skipped by stable id, so items whose ids are both null are
            // treated as the same item.
            if (candidate == null || Objects.equals(candidate.stableId, focusInfo.stableId)) {
                continue;
            }
            // 与当前焦点item在水平方向上的重叠宽度及重叠比例
            final int overlapWidth = Math.min(candidate.right, focusInfo.right) - Math.max(candidate.left, focusInfo.left);
            float overlapRatio = 0.0f;
            if (overlapWidth > 0) {
                // Overlap is divided by the narrower width, so a narrow item fully under a wide
                // one scores a ratio of 1.
                overlapRatio = (float) overlapWidth / Math.min(candidate.width, focusInfo.width);
            }

            int distance;
            // Any direction other than FOCUS_DOWN is treated as upward.
            if (direction == View.FOCUS_DOWN) {
                distance = candidate.top - focusInfo.bottom;
            } else {
                distance = focusInfo.top - candidate.bottom;
            }
            // 允许2px以内的重叠
            if (distance < -2) {
                continue;
            }
            if (distance < 0) {
                distance = 0;
            }

            // Lower is better: the gap, plus half the horizontal offset between centres, minus up
            // to 50 for overlap. Example: focus 0..400 wide with bottom 500, candidate 0..400 with
            // top 510: 10 + 0 - 50 = -40.
            final int score = distance
                    + Math.abs((candidate.left + candidate.right) / 2 - focusCenterX) / 2
                    - (int) (overlapRatio * 50.0f);
            if (score < bestScore) {
                bestScore = score;
                bestItem = candidate;
                bestOverlapWidth = overlapWidth;
            }
        }

        // The best candidate is accepted only if it is reasonably close (score under twice the
        // focused height) or overlaps more than 30% of the focused width; otherwise there is no
        // move. With height 100 and width 400, that means a score below 200 or an overlap above
        // 120.
        if (bestItem != null && (bestScore < focusInfo.height * 2 || bestOverlapWidth > focusInfo.width * 0.3)) {
            return bestItem;
        }
        return null;
    }

    public static boolean handleLargeItemScroll(ReactScrollView scrollView,
                                                ItemInfo oldFocusInfo, int direction) {
        if (scrollView == null || oldFocusInfo == null) {
            return false;
        }
        int viewportHeight = scrollView.getHeight();
        int scrollY = scrollView.getScrollY();

        // Items that fit in the viewport are left for normal focus movement; this method returns
        // false for them.
        if (oldFocusInfo.height <= viewportHeight) {
            // 如果焦点item高度没有超过视窗高度，则不做处理
            return false;
        }

        if (direction == View.FOCUS_UP) {
            // A tall item still extending past the viewport in the key's direction is paged by
            // half a viewport instead of moving focus. Example: viewport 800, scrollY 1000, item
            // top 900 scrolls by -400 and returns true.
            if (oldFocusInfo.top < scrollY) {
                scrollView.smoothScrollBy(0, -(int) (viewportHeight * 0.5f));
                return true;
            }
        } else if (direction == View.FOCUS_DOWN) {
            if (oldFocusInfo.bottom > scrollY + viewportHeight) {
                scrollView.smoothScrollBy(0, (int) (viewportHeight * 0.5f));
                return true;
            }
        }
        return false;
    }

    /**
     * 处理new焦点落在高于item的scroller view顶部，或者低于scroller view底部的情况，需要滚动列表让item完全可见
     */
    public static void handleNewFocusUp(ReactScrollView scrollView, ItemInfo newFocusInfo) {
        if (scrollView == null || newFocusInfo == null) {
            return;
        }
        int viewportHeight = scrollView.getHeight();
        int scrollY = scrollView.getScrollY();
        int dy;
        // An item at least as tall as the viewport is aligned by its bottom to the viewport
        // bottom; a shorter one is aligned by its top to the viewport top. Example: viewport 800,
        // scrollY 1000, item top 700 height 200 gives dy = -300. No visibility check is made, so
        // the scroll happens whenever this is called.
        if (newFocusInfo.height >= viewportHeight) {
            dy = newFocusInfo.bottom - (scrollY + viewportHeight);
        } else {
            dy = newFocusInfo.top - scrollY;
        }
        scrollView.smoothScrollBy(0, dy);
    }


    /**
     * 处理new焦点落在高于item的scroller view顶部，或者低于scroller view底部的情况，需要滚动列表让item完全可见
     */
    public static void handleNewFocusDown(ReactScrollView scrollView, ItemInfo newFocusInfo) {
        if (scrollView == null || newFocusInfo == null) {
            return;
        }
        int viewportHeight = scrollView.getHeight();
        int scrollY = scrollView.getScrollY();
        int dy;
        // Mirror of handleNewFocusUp. A tall item is aligned by its top to the viewport top; a
        // shorter one is aligned by its bottom to the viewport bottom. Example: viewport 800,
        // scrollY 1000, item bottom 2000 gives dy = 200.
        if (newFocusInfo.height >= viewportHeight) {
            dy = newFocusInfo.top - scrollY;
        } else {
            dy = newFocusInfo.bottom - (scrollY + viewportHeight);

        }
        scrollView.smoothScrollBy(0, dy);
    }

    // 判断指定的item是否可见
    public static boolean isVisible(ItemInfo info, ReactScrollView scrollView) {
        if (info == null || scrollView == null) {
            return false;
        }
        int scrollY = scrollView.getScrollY();
        int viewportHeight = scrollView.getHeight();
        // Converts container coordinates into viewport coordinates by subtracting the current
        // scroll offset.
        int itemTop = info.top - scrollY;
        int itemBottom = info.bottom - scrollY;

        // 如果item的任何一部分在视窗内，则它可见
        return itemBottom > 0 && itemTop < viewportHeight;
    }

    // 判断指定的item是否完全可见
    public static boolean isCompletelyVisible(ItemInfo info, ReactScrollView scrollView) {
        if (info == null || scrollView == null) {
            return false;
        }
        int scrollY = scrollView.getScrollY();
        int viewportHeight = scrollView.getHeight();
        int relativeTop = info.top - scrollY;
        int relativeBottom = info.bottom - scrollY;

        // 如果item的顶部在视窗顶部之下，并且底部在视窗底部之上，则它完全可见
        return relativeTop >= 0 && relativeBottom <= viewportHeight;
    }

    /**
     * Takes a snapshot of the item's bounds and the scroll state at call time; it does not update
     * as scrolling continues. Returns null for null input.
     */
    public static ItemVisibilityInfo getItemVisibilityInfo(ItemInfo info, ReactScrollView scrollView) {
        if (info == null || scrollView == null) {
            return null;
        }

        ItemVisibilityInfo visibility = new ItemVisibilityInfo();
        visibility.itemTop = info.top;
        visibility.itemBottom = info.bottom;
        visibility.itemHeight = info.height;

        visibility.scrollY = scrollView.getScrollY();
        visibility.visibleHeight = scrollView.getHeight();

        visibility.itemVisibleTop = visibility.itemTop - visibility.scrollY;
        visibility.itemVisibleBottom = visibility.itemBottom - visibility.scrollY;

        visibility.isFullyVisible = (visibility.itemVisibleTop >= 0 && visibility.itemVisibleBottom <= visibility.visibleHeight);

        return visibility;
    }

    /**
     * The argument must be non-null. Example: item 500..1500, scrollY 600 gives a visible top of
     * -100, so the target is 500, which puts the item's top at the viewport top. An item already
     * inside keeps the current scrollY.
     */
    public static int getTargetScrollY(ItemVisibilityInfo visibility) {
        int targetScrollY;

        if (visibility.itemVisibleTop < 0) {
            // Item顶部在可视区域上方，需要向上滚动
            targetScrollY = visibility.itemTop;
        } else if (visibility.itemVisibleBottom > visibility.visibleHeight) {
            // Item底部在可视区域下方，需要向下滚动
            targetScrollY = visibility.itemBottom - visibility.visibleHeight;
        } else {
            // 情况1：Item高度大于可视区域
            if (visibility.itemHeight > visibility.visibleHeight) {
                // 如果Item高度大于可视区域，应确保Item顶部可见
                targetScrollY = visibility.itemTop;
            }
            // 情况2：Item完全在可视区域内，无需调整
            else {
                targetScrollY = visibility.scrollY; // 保持当前滚动位置
            }
        }

        // 确保滚动位置不小于0
        return Math.max(0, targetScrollY);
    }
}
