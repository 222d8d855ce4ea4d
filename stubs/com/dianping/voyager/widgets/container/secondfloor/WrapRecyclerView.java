// Stand-in for the Voyager widget library's header-wrapping RecyclerView: a plain RecyclerView that adds no header rows.
package com.dianping.voyager.widgets.container.secondfloor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class WrapRecyclerView extends RecyclerView {

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Number of header rows placed before the adapter's own items. This list wraps no headers, so
     * adapter positions and list positions are the same.
     */
    public int getHeaderCounts() {
        return 0;
    }
}
