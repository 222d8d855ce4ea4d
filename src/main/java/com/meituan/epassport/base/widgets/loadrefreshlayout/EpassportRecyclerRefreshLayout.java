/*
 * Connects the pull-up loading of EpassportRefreshLayout to the first RecyclerView found among its
 * descendants. After each layout pass, until one is found, a depth-first search picks it, hands
 * its EpassportLoadRecyclerAdapter the shared footer view and adds a scroll listener. The base
 * class calls isAtBottom to decide on loading, and setFooterLoading and showNoMoreFooter to drive
 * the adapter's footer row.
 */
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EpassportRecyclerRefreshLayout extends EpassportRefreshLayout {

    /**
     * Null until onLayout finds a RecyclerView; each hook below returns early or reports false
     * while it is null.
     */
    private RecyclerView recyclerView;

    public EpassportRecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public EpassportRecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isAtBottom() {
        if (recyclerView == null) {
            return false;
        }


        // Bottom means the last visible position is the final item: with 20 items only 19 exceeds
        // 18. An empty list gives -1 against -2 and counts as at the bottom.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = llm.findLastVisibleItemPosition();
        return position > llm.getItemCount() - 2;
    }

    @Override
    protected void setFooterLoading(boolean isLoading) {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            return;
        }

        // The footer view is passed again on each call to cover an adapter set after the search.
        // Not loading hides the footer with hasMore true, which also clears an earlier no-more
        // state.
        if (recyclerView.getAdapter() instanceof EpassportLoadRecyclerAdapter) {
            EpassportLoadRecyclerAdapter adapter = (EpassportLoadRecyclerAdapter) recyclerView.getAdapter();
            adapter.setFooterView(footerView);
            if (isLoading) {
                adapter.updateFooterState(true, true);
            } else {
                adapter.updateFooterState(false, true);
            }
        }
    }

    @Override
    protected void showNoMoreFooter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            return;
        }

        if (recyclerView.getAdapter() instanceof EpassportLoadRecyclerAdapter) {
            EpassportLoadRecyclerAdapter adapter = (EpassportLoadRecyclerAdapter) recyclerView.getAdapter();
            adapter.setFooterView(footerView);
            adapter.updateFooterState(true, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats after every layout until it succeeds, so a RecyclerView added later
        // is still found.
        if (recyclerView == null) {
            attachScrollListener(this);
        }
    }

    /**
     * Each child is checked before its own children, and the loop stops once the field is set, so
     * only the first RecyclerView found gets a listener.
     */
    private void attachScrollListener(View parent) {
        if (parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;
            if (parentView.getChildCount() <= 0) {
                return;
            }

            for (int i = 0; i < parentView.getChildCount(); i++) {
                View child = parentView.getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    // An adapter already set at this point gets the footer view here; one set
                    // later gets it when the footer is first shown.
                    if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof EpassportLoadRecyclerAdapter) {
                        ((EpassportLoadRecyclerAdapter) recyclerView.getAdapter()).setFooterView(footerView);
                    }
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Adds loading during flings and other non-touch scrolls, still gated
                            // by every check in loadMoreIfNeeded, including the direction of the
                            // last drag.
                            if (EpassportRecyclerRefreshLayout.this.autoLoad) {
                                loadMoreIfNeeded();
                            }
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }
                    });
                    return;
                }
                attachScrollListener(child);
                if (recyclerView != null) {
                    return;
                }
            }
        }
    }
}
