/*
 * Lets subclasses supply the RecyclerView that the base layout places under its header.
 * createRecyclerView runs during the base constructor, before the subclass's fields are set, and
 * gets null attrs.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pull-to-refresh layout over a RecyclerView.
 */
public abstract class MRNListPullToRefreshRecyclerView extends MRNListPullToRefreshBaseLayout<RecyclerView> {

    public MRNListPullToRefreshRecyclerView(Context context) {
        super(context);
    }

    protected abstract RecyclerView createRecyclerView(Context context, AttributeSet attrs);

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }
}
