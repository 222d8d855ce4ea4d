/*
 * Geometry helpers for keyboard focus in a sectioned list view. They test whether an adapter
 * position is on screen, pick which position should take focus after a scroll, and compute
 * smoothScrollBy distances when focus moves between items. Visible ranges come from the list's
 * layout manager, offset by the header count so they are adapter positions, and -1 means no
 * answer. When that happens, the visibility checks fall back to comparing window coordinates. Item
 * geometry comes from the laid-out child view for a position, so a position with no such view
 * gives null, a zero ratio or false. All methods are static, and the class holds only constants.
 */
package com.sankuai.saas.foundation.mrn.focus.mclist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.sectionrecycler.ShieldLayoutManagerInterface;

public class McListUtils {

    // 寻找新焦点相关参数
    private static final float KEEP_CURRENT_VISIBILITY_RATIO = 0.6f;
    // 大条目滚动比例 (0.0-1.0)，控制大条目在没有真正到顶/底之前的滚动行为
    private static final float LARGE_ITEM_SCROLL_PROPORTION = 0.5f;

    // 通用可见性判断

    /**
     * 判断指定节点的UI元素是否完整可见
     *
     * @param position 节点位置
     * @return 是否完整可见
     */
    static boolean isCompletelyVisible(PageContainerRecyclerView recyclerView, int position) {
        boolean isCompletelyVisible = false;
        // Both bounds come from fully visible ranges, so a partly clipped item counts as not
        // visible.
        int firstCompletelyVisiblePosition = findFirstVisibleItemPosition(recyclerView, true);
        int lastCompletelyVisiblePosition = findLastVisibleItemPosition(recyclerView, true);

        if (firstCompletelyVisiblePosition != -1 && lastCompletelyVisiblePosition != -1) {
            isCompletelyVisible = (position >= firstCompletelyVisiblePosition && position <= lastCompletelyVisiblePosition);
        } else {
            // 当LayoutManager的API返回无效值时，使用全局可见区域回退方案
            isCompletelyVisible = isCompletelyVisibleByGlobalVisibleRect(recyclerView, position);
        }
        return isCompletelyVisible;
    }

    /**
     * 判断条目是否可见
     * @return true 为可见
     * */
    static boolean isVisible(PageContainerRecyclerView recyclerView, int position) {
        boolean isVisible = false;
        int firstVisiblePosition = findFirstVisibleItemPosition(recyclerView, false);
        int lastVisiblePosition = findLastVisibleItemPosition(recyclerView, false);

        if (firstVisiblePosition != -1 && lastVisiblePosition != -1) {
            isVisible = (position >= firstVisiblePosition && position <= lastVisiblePosition);
        } else {
            // The fallback is the complete-visibility check, so without layout-manager data a
            // partly visible item reports false.
            isVisible = isCompletelyVisibleByGlobalVisibleRect(recyclerView, position);
        }
        return isVisible;
    }

    // 滚动处理

    /**
     * 处理焦点向下移到新条目时的滚动
     */
    static void handleNewFocusDown(PageContainerRecyclerView recyclerView, int newFocusItem) {
        int recyclerViewHeight = recyclerView.getHeight();
        View newFocusView = findPositionView(recyclerView, newFocusItem);
        int scrollDistance;
        if (newFocusView != null) {
            int itemHeight = newFocusView.getHeight();

            // Example on a 1000 px list: an item with top 900 and bottom 1200 scrolls by 200,
            // bringing its bottom to the list bottom. A 1500 px item with top 800 scrolls by 800,
            // bringing its top to the list top. Top and bottom are relative to the list because
            // the view is its child.
            if (itemHeight > recyclerViewHeight) {
                // 大条目：先到顶部
                int newFocusTop = newFocusView.getTop();
                scrollDistance = newFocusTop;
            } else {
                // 非大条目：下方对齐
                int newFocusBottom = newFocusView.getBottom();
                scrollDistance = newFocusBottom - recyclerViewHeight;
            }
        } else {
            // 降级方案：向下翻一屏
            scrollDistance = recyclerViewHeight;
        }
        recyclerView.smoothScrollBy(0, scrollDistance);
    }

    /**
     * 处理焦点向上移到新条目时的滚动
     */
    static void handleNewFocusUp(PageContainerRecyclerView recyclerView, int newFocusItem) {
        int recyclerViewHeight = recyclerView.getHeight();
        View newFocusView = findPositionView(recyclerView, newFocusItem);
        int scrollDistance;
        if (newFocusView != null) {
            int itemHeight = newFocusView.getHeight();

            // Example on a 1000 px list: an item with top -250 scrolls by -250, bringing its top
            // to the list top. A 1500 px item with bottom 300 scrolls by -700, bringing its bottom
            // to the list bottom.
            if (itemHeight > recyclerViewHeight) {
                // 大条目：底部对齐
                int newFocusBottom = newFocusView.getBottom();
                scrollDistance = newFocusBottom - recyclerViewHeight;
            } else {
                // 非大条目：到项顶部对齐
                int newFocusTop = newFocusView.getTop();
                scrollDistance = newFocusTop;
            }
        } else {
            // 降级方案：向上翻一屏
            scrollDistance = -recyclerViewHeight;
        }
        recyclerView.smoothScrollBy(0, scrollDistance);
    }

    /**
     * True only when the position has a laid-out view strictly taller than the list; an item of
     * equal height is not large.
     */
    static boolean isLargeItem(PageContainerRecyclerView recyclerView, int position) {
        if (recyclerView == null) return false;
        View itemView = findPositionView(recyclerView, position);
        if (itemView == null) return false;
        int height = recyclerView.getHeight();
        return itemView.getHeight() > height;
    }

    /**
     * 处理大条目（大于1屏）的滚动逻辑：未到顶/底时每次滚动半屏
     *
     * @param direction 滚动方向（33=上，130=下）
     * @return 是否处理了滚动
     */
    static boolean handleLargeItemScroll(PageContainerRecyclerView recyclerView, int position, int direction) {
        if (recyclerView == null) return false;
        View itemView = findPositionView(recyclerView, position);
        if (itemView == null) return false;
        int recyclerViewHeight = recyclerView.getHeight();
        int itemHeight = itemView.getHeight();

        // 检查是否为大条目
        if (itemHeight <= recyclerViewHeight) {
            return false;
        }

        // Returns true only when it actually scrolled. A false result means the item's edge is
        // already in view, the item is not large, or the direction is neither up nor down.
        if (direction == View.FOCUS_UP) {
            // 向上滚动：需要从底部渐进滚动到顶部
            int itemTop = itemView.getTop();

            // Example on a 1000 px list: an item with top -1200 scrolls by -500 and returns true.
            // Once its top reaches 0 or more, the method returns false.
            if (itemTop >= 0) {
                // 已经到顶部，不需要滚动
                return false;
            }

            // 向上滚动一定比例
            int scrollDistance = -(int) (recyclerViewHeight * LARGE_ITEM_SCROLL_PROPORTION);
            recyclerView.smoothScrollBy(0, scrollDistance);

            return true;

        } else if (direction == View.FOCUS_DOWN) {
            // 向下滚动：渐进滚动到底部
            int itemBottom = itemView.getBottom();

            // Example: an item with bottom 1800 on a 1000 px list scrolls by 500. A bottom at or
            // above 1000 returns false.
            if (itemBottom <= recyclerViewHeight) {
                // 已经到底部，不需要滚动
                return false;
            }

            int scrollDistance = (int) (recyclerViewHeight * LARGE_ITEM_SCROLL_PROPORTION);
            recyclerView.smoothScrollBy(0, scrollDistance);

            return true;
        }

        return false;
    }

    // 内部工具方法

    /**
     * 通过视图的全局可见矩形判断是否完整可见（作为回退方案）
     *
     * @param recyclerView  列表
     * @param position 节点位置
     * @return 是否完整可见
     */
    static boolean isCompletelyVisibleByGlobalVisibleRect(PageContainerRecyclerView recyclerView,
                                                   int position) {
        if (recyclerView == null) {
            return false;
        }

        View itemView = findPositionView(recyclerView, position);
        if (itemView == null) {
            return false;
        }

        int[] itemLocation = new int[2];
        itemView.getLocationInWindow(itemLocation);

        int[] recyclerLocation = new int[2];
        recyclerView.getLocationInWindow(recyclerLocation);

        // Example: an item at window y 300 inside a list at window y 100 has top 200. With height
        // 400 its bottom is 600, which exceeds a 500 px list, so the result is false.
        int itemTop = itemLocation[1] - recyclerLocation[1];
        int itemBottom = itemTop + itemView.getHeight();
        int recyclerHeight = recyclerView.getHeight();

        // 判断条目是否完全在 RecyclerView 可见区域内
        return itemTop >= 0 && itemBottom <= recyclerHeight;
    }

    // 焦点条目相关方法

    /**
     * 寻找第一个可见条目的位置
     * */
    static int findFirstVisibleItemPosition(PageContainerRecyclerView recyclerView, boolean fullyVisible) {
        int firstVisiblePosition = -1;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof ShieldLayoutManagerInterface) {
                // The layout manager counts without headers, so the header count is added. A
                // result below getHeaderCounts() therefore means the raw value was negative; only
                // a missing or other kind of layout manager yields the -1 default.
                firstVisiblePosition = ((ShieldLayoutManagerInterface) layoutManager).getFirstVisiblePosition(fullyVisible) + recyclerView.getHeaderCounts();
            }
        }

        return firstVisiblePosition;
    }

    /**
     * 寻找最后一个可见条目的位置
     * */
    static int findLastVisibleItemPosition(PageContainerRecyclerView recyclerView, boolean fullyVisible) {
        int lastVisiblePosition = -1;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof ShieldLayoutManagerInterface) {
                // Uses the same header offset as findFirstVisibleItemPosition.
                lastVisiblePosition = ((ShieldLayoutManagerInterface)layoutManager).getLastVisiblePosition(fullyVisible) + recyclerView.getHeaderCounts();
            }
        }

        return lastVisiblePosition;
    }

    /**
     * 寻找新焦点条目
     * @param isScrollToTop 是否向头部滚动，true 代表向头部
     * */
    static int findNewFocusItem(PageContainerRecyclerView recyclerView, boolean isScrollToTop) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return -1;
        }

        // When isScrollToTop is true, candidates come from the bottom edge of the visible range;
        // otherwise they come from the top edge.
        if (isScrollToTop) {
            int last = findLastVisibleItemPosition(recyclerView, false);
            if (last == -1) {
                return -1;
            }

            float lastVisibleRatio = calculateVisibleRatio(recyclerView, last);

            if (lastVisibleRatio > KEEP_CURRENT_VISIBILITY_RATIO) {
                return last;
            }

            // Reached only when the last item is at most 60% visible; the next choice is a fully
            // visible item at or after the header count.
            int lastCompletelyVisibleItem = findLastVisibleItemPosition(recyclerView, true);
            if (lastCompletelyVisibleItem >= recyclerView.getHeaderCounts()) {
                return lastCompletelyVisibleItem;
            }

            // Example: the last item is 40% visible, there is no fully visible item, and the item
            // above is 70% visible, so last - 1 is returned. On a tie, the last item is kept.
            int second = last - 1;
            float secondVisibleRatio = calculateVisibleRatio(recyclerView, second);
            if (secondVisibleRatio > lastVisibleRatio) {
                return second;
            } else {
                return last;
            }
        } else {
            int first = findFirstVisibleItemPosition(recyclerView, false);
            if (first == -1) {
                return -1;
            }

            float firstVisibleRatio = calculateVisibleRatio(recyclerView, first);
            if (firstVisibleRatio > KEEP_CURRENT_VISIBILITY_RATIO) {
                return first;
            }

            int firstCompletelyVisibleItem = findFirstVisibleItemPosition(recyclerView, true);
            if (firstCompletelyVisibleItem >= recyclerView.getHeaderCounts()) {
                return firstCompletelyVisibleItem;
            }

            // Mirrors the other branch: for example, a first item 30% visible followed by one 50%
            // visible gives first + 1.
            int second = first + 1;
            float secondVisibleRatio = calculateVisibleRatio(recyclerView, second);
            if (secondVisibleRatio > firstVisibleRatio) {
                return second;
            } else {
                return first;
            }
        }
    }

    /**
     * 计算可见比例
     * */
    private static float calculateVisibleRatio(PageContainerRecyclerView recyclerView, int position) {
        View view = findPositionView(recyclerView, position);
        if (view == null) {
            return 0f;
        }

        // Example on a 1000 px list: a 400 px view with top 900 and bottom 1300 shows rows 900 to
        // 1000, a ratio of 0.25. A view wholly off screen gives a negative visible height, which
        // is clamped to 0.
        int viewTop = view.getTop();
        int viewBottom = view.getBottom();
        int viewHeight = view.getHeight();
        int recyclerViewHeight = recyclerView.getHeight();

        // Guards the division below; a zero-height view counts as 0.
        if (viewHeight <= 0) {
            return 0f;
        }

        // 计算可见区域
        int visibleTop = Math.max(0, viewTop);
        int visibleBottom = Math.min(recyclerViewHeight, viewBottom);
        int visibleHeight = visibleBottom - visibleTop;

        return (float) Math.max(0, visibleHeight) / viewHeight;
    }

    // 其他工具方法

    static int findNewFocusItem(PageContainerRecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return -1;
        }

        // Prefers the first fully visible item. If the raw fully visible position was negative, it
        // falls back to the first partly visible item, which can still be -1.
        int firstCompletelyVisibleItem = findFirstVisibleItemPosition(recyclerView, true);
        return firstCompletelyVisibleItem >= recyclerView.getHeaderCounts() ? firstCompletelyVisibleItem
                : findFirstVisibleItemPosition(recyclerView, false);
    }

    /**
     * 获取指定position的视图
     * */
    static View findPositionView(PageContainerRecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return null;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }

        // Null when the position has no attached view, as when it is scrolled off; callers treat
        // that as not visible, not large or a zero ratio.
        return layoutManager.findViewByPosition(position);
    }

    /**
     * Both dragging and settling count as scrolling.
     */
    public static boolean isScrolling(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        } else return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }
}
