/*
 * Helpers that decide which items of a scroll view are in its viewport. Both methods shift a
 * child's top and bottom by the scroll view's scrollY and compare the result with the view's
 * height. isVisible reports whether any part of an item lies in the viewport. findNewFocusItem
 * scans the content container's direct MrnKeyViewGroup children and picks a replacement focus
 * target.
 */
package com.sankuai.saas.foundation.mrn.focus.scroll;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.views.scroll.ReactScrollView;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;

public class ScrollUtils {
    /**
     * 寻找新的焦点候选项（优先取可见比例不低于60%且偏移最小的item，否则取可见比例最大的item）
     *
     * @param contentContainer ScrollView 的内容容器
     * @param scrollView      ScrollView 实例
     * @param isScrollingUp   true 时按item顶部偏移选取，false 时按item底部偏移选取
     */
    public static MrnKeyViewGroup findNewFocusItem(ViewGroup contentContainer,
                                                   ReactScrollView scrollView,
                                                   boolean isScrollingUp) {
        if (contentContainer == null || scrollView == null) {
            return null;
        }
        // ScrollView 显示区域（Scroll坐标系）
        int scrollViewScrollY = scrollView.getScrollY();
        int scrollViewHeight = scrollView.getHeight();
        // A scroll view with zero height has no viewport to test against.
        if (scrollViewHeight == 0) {
            return null;
        }

        int childCount = contentContainer.getChildCount();
        if (childCount == 0) {
            return null;
        }

        // 子View的getTop()/getBottom()是在内容容器中的位置，
        // 减去scrollY即得到相对可视区域的位置，高度不受影响。

        // 筛选结果
        MrnKeyViewGroup bestPartialItem = null;
        MrnKeyViewGroup bestOverlapItem = null;
        int bestDistance = Integer.MAX_VALUE;
        float bestOverlapRatio = 0f;

        // 遍历所有直接子View（如item）
        for (int i = 0; i < childCount; i++) {
            View itemViewTag = contentContainer.getChildAt(i);
            if (!(itemViewTag instanceof MrnKeyViewGroup)) continue;
            MrnKeyViewGroup item = (MrnKeyViewGroup) itemViewTag;
            // item相对可视区域的位置（渲染坐标系）
            int itemTop = itemViewTag.getTop() - scrollViewScrollY;
            int itemBottom = itemViewTag.getBottom() - scrollViewScrollY;
            int itemHeight = itemViewTag.getHeight();

            // 有重叠才考虑
            if (itemBottom <= 0 || itemTop >= scrollViewHeight) continue;

            // 重叠区域
            int overlapTop = Math.max(0, itemTop);
            int overlapBottom = Math.min(scrollViewHeight, itemBottom);
            int overlapHeight = overlapBottom - overlapTop;
            // For the item above, the overlap runs from 0 to 150 out of a height of 200, a ratio
            // of 0.75. A zero-height item gives 0/0, which is NaN and never passes the 0.6 test.
            float overlapRatio = (float) overlapHeight / itemHeight;

            // 只要重叠不低于60%，都考虑
            if (overlapRatio >= 0.6f) {
                // 计算偏移距离
                int offset;
                if (isScrollingUp) {
                    offset = itemTop;
                } else {
                    offset = scrollViewHeight - itemBottom;
                }
                // Items already crossing the edge are clamped to offset 0. The strict < keeps the
                // earlier child when offsets tie.
                if (offset < 0) offset = 0;
                if (bestPartialItem == null || offset < bestDistance) {
                    bestDistance = offset;
                    bestPartialItem = item;
                }
            }
            // 最优重叠项（备选）
            if (bestOverlapItem == null || overlapRatio > bestOverlapRatio || Float.isNaN(bestOverlapRatio)) {
                bestOverlapItem = item;
                bestOverlapRatio = overlapRatio;
            }
        }

        // Items that are at least 60% visible take priority. The item with the largest overlap is
        // used only when none qualifies.
        if (bestPartialItem != null) {
            return bestPartialItem;
        }

        return bestOverlapItem;
    }

    /**
     * 检查Key元素(focusedChild)是否在父容器的滚动可视区域内。
     *
     * @return true表示在可视区域内
     */
    public static boolean isVisible(MrnKeyViewGroup focusedChild,
                                    ReactScrollView parent) {
        if (focusedChild == null || parent == null) return false;
        // A hidden item or one without a parent counts as not visible.
        if (focusedChild.getVisibility() != View.VISIBLE || focusedChild.getParent() == null) return false;

        int scrollViewHeight = parent.getHeight();
        int scrollViewScrollY = parent.getScrollY();

        // 计算 focusedChild 在滚动容器中的位置（以滚动坐标系为准）
        // 注意：我们需要的是 focusedChild 相对于滚动起点的偏移
        int itemTop = focusedChild.getTop() - scrollViewScrollY;
        int itemBottom = focusedChild.getBottom() - scrollViewScrollY;

        // Any partial overlap counts as visible. With height 800 and scrollY 1000, an item
        // spanning 1790 to 1900 gives top 790 < 800, so the result is true.
        return itemBottom > 0 && itemTop < scrollViewHeight;
    }
}
