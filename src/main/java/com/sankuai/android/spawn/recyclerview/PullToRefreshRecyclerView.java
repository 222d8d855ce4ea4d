/*
 * Plugs a RecyclerView into PullToRefreshBase as the refreshable view. It decides from the
 * laid-out children whether a pull from the start or the end may begin. An empty list allows both;
 * otherwise the edge item must be on screen and aligned with that edge.
 */
package com.sankuai.android.spawn.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView>{

    private RecyclerView recyclerView;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attr) {
        // The reference is kept so that isReadyForPullStart and isReadyForPullEnd can inspect the laid-out children.
        recyclerView = new RecyclerView(context, attr);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        boolean result = false;
        int childCount = recyclerView.getChildCount();

        if (childCount > 0) {
            // Only adapter position 0 counts; if a later item is the first child, the list is
            // scrolled and a pull from the start is refused.
            int index = recyclerView.getChildPosition(recyclerView.getChildAt(0));

            if (index == 0) {
                View view = recyclerView.getChildAt(0);

                // A first item shifted up by even one pixel has a negative top and blocks the
                // pull.
                if (view.getTop() == 0) {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        boolean result = false;

        int childCount = recyclerView.getChildCount();
        // an empty list has no last child to look at
        if (childCount <= 0) {
            return true;
        }
        int index = recyclerView.getChildPosition(recyclerView.getChildAt(childCount - 1));
        // With 20 items, the last laid-out child must be at position 19 or beyond.
        if (index >= recyclerView.getAdapter().getItemCount() - 1) {
            View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);

            // The last item's bottom must not pass the bottom value the RecyclerView reports, so a
            // partly hidden last row blocks the pull.
            if ( view.getBottom() <= recyclerView.getBottom()) {
                result = true;
            }
        }
        return result;
    }
}
