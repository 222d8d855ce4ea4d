/*
 * Acts as a vertical nested-scrolling parent that turns the vertical scrolling of a bound
 * RecyclerView into collapse progress for a bound MtElasticTabBar. Before the list scrolls,
 * onNestedPreScroll takes as much of the scroll distance as the bar needs to collapse or expand
 * and leaves the rest to the list. This happens only while the first item is the first visible
 * one, and expanding also needs that item flush with the top. When the nested scroll stops the bar
 * snaps to the nearer end, and a scroll listener forces it fully open when a fling settles at the
 * top. bindTabBar has to be called first; until then no scroll is taken.
 */
package com.meituan.android.common.ui.elastictabbar;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MtElasticTabBarContentLayout extends LinearLayout implements NestedScrollingParent{

    private MtElasticTabBar tabBar;
    private RecyclerView recyclerView;

    public MtElasticTabBarContentLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public MtElasticTabBarContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MtElasticTabBarContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void bindTabBar(final MtElasticTabBar elasticTabBar, RecyclerView attachedRecyclerView) {
        tabBar = elasticTabBar;
        recyclerView = attachedRecyclerView;

        // With no RecyclerView the bar is stored but no listener is added, and onNestedPreScroll
        // stays inactive because it needs both references.
        if (attachedRecyclerView != null) {
            attachedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean isSettling = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Tracks whether the list is moving on its own after a fling rather than under
                    // the finger.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        isSettling = true;
                    } else {
                        isSettling = false;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy < 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                        View view = recyclerView.getChildAt(0);
                        // Only while flinging toward the top, with the first item fully visible
                        // and its top at 0, is the bar forced fully expanded.
                        if (isSettling && pos == 0 && view != null && view.getTop() == 0) {
                            elasticTabBar.setCollapseProgress(0.0f);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        if (tabBar != null) {
            // Each time a nested scroll ends, the bar is animated to 0 or 1 so it never rests half
            // collapsed.
            tabBar.snapProgress();
        }
        super.onStopNestedScroll(child);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The bar takes part of the scroll only while the list shows its first item and the scroll
        // is nonzero; otherwise consumed stays untouched and the list gets the whole distance.
        if (tabBar != null && recyclerView != null && recyclerView.getLayoutManager() != null
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0
                && Math.abs(dy) > 0) {
            View view = recyclerView.getChildAt(0);
            if (view == null) {
                return;
            }
            if (dy > 0) {
                if (tabBar.getProgress() != 1) {

                    // With 165 px expanded, 105 px collapsed and a current height of 135 px, total
                    // is 60, part (still collapsible) is 30 and left (already collapsed) is 30. dy
                    // = 10 gives progress (10 + 30) / 60 = 0.667 and takes all 10 px; dy = 40 sets
                    // progress 1 and takes only 30, leaving 10 for the list.
                    int total = tabBar.getExpandedHeight() - tabBar.getCollapsedHeight();
                    int part = tabBar.getHeight() - tabBar.getCollapsedHeight();
                    int left = tabBar.getExpandedHeight() - tabBar.getHeight();

                    if (part > dy) {
                        tabBar.setCollapseProgress((dy + left) / (float) total);
                        consumed[1] = dy;
                    } else {
                        tabBar.setCollapseProgress(1);
                        consumed[1] = part;
                    }

                }
            } else if (dy < 0) {
                //top 为0表示己经划到最顶上了，可以展开
                if (view.getTop() == 0 && tabBar.getProgress() != 0) {
                    // Mirror of the collapse case: with the same 165/105/135 px heights and dy =
                    // -10, left 30 exceeds 10, so progress becomes 1 - (10 + 30) / 60 = 0.333 and
                    // the whole negative dy is consumed; a larger pull opens the bar fully and
                    // consumes only -left.
                    int total = tabBar.getExpandedHeight() - tabBar.getCollapsedHeight();
                    int left = tabBar.getExpandedHeight() - tabBar.getHeight();
                    int part = tabBar.getHeight() - tabBar.getCollapsedHeight();

                    if (left > -dy) {
                        tabBar.setCollapseProgress(1 - (-dy + part) / (float) total);
                        consumed[1] = dy;
                    } else {
                        tabBar.setCollapseProgress(0);
                        consumed[1] = -left;
                    }
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Every nested scroll with a vertical component is accepted, so this view receives the
        // pre-scroll and stop callbacks above.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
