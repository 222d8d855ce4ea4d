/*
 * Extends BaseRecyclerAdapter so header views come before the data items and footer views after
 * them. Positions split into three ranges. Headers and footers get view types built on a large
 * negative offset so that onCreateViewHolder can tell them apart. Only the data range reaches the
 * subclass's create and bind methods, with positions shifted by the header count.
 */
package com.sankuai.android.spawn.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with header
 */
public abstract class BaseHeaderRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    private List<View> headers = new ArrayList<View>();
    private List<View> footers = new ArrayList<View>();

    /**
     * Equal to Integer.MIN_VALUE, so header types sit at the bottom of the int range, below
     * ordinary content types.
     */
    private static final int HEADER_TYPE_OFFSET = 0x80000000;
    private static final int FOOTER_TYPE_OFFSET = 0x80000000 + 10;

    public BaseHeaderRecyclerAdapter(Context context) {
        super(context);
    }

    public BaseHeaderRecyclerAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /**
     * Add views to header
     */
    public void addHeader(View view) {
        headers.add(view);
    }

    public void addFooter(View view) {
        footers.add(view);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return HEADER_TYPE_OFFSET + position;
        }

        int superDataCount = super.getItemCount();
        if (position < headerCount + superDataCount) {
            return getContentViewType(position - headerCount);
        }
        // With 2 headers, 3 items and 1 footer, positions 0 and 1 give HEADER_TYPE_OFFSET and
        // HEADER_TYPE_OFFSET + 1. Position 5 gives 5 + FOOTER_TYPE_OFFSET - 2 - 3, which is
        // FOOTER_TYPE_OFFSET itself.
        return position + FOOTER_TYPE_OFFSET - headerCount - superDataCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Content types from getContentViewType must be at least FOOTER_TYPE_OFFSET plus the
        // footer count. Lower types fall into these ranges and get a header or footer holder
        // instead of reaching createContentViewHolder.
        if (viewType < HEADER_TYPE_OFFSET + getHeaderCount()) {
            return new StaticViewHolder(headers.get(viewType - HEADER_TYPE_OFFSET));
        } else if (viewType < FOOTER_TYPE_OFFSET + getFooterCount()) {
            return new StaticViewHolder(footers.get(viewType - FOOTER_TYPE_OFFSET));
        } else {
            return createContentViewHolder(viewGroup, viewType);
        }
    }

    /**
     * This method will not be called for header and footer view
     */
    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * Get view type of content view
     */
    protected int getContentViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int headerCount = getHeaderCount();
        // Header and footer holders wrap views that are already built, so nothing is bound for
        // them.
        if (position >= headerCount && position < headerCount + super.getItemCount()) {
            bindContentViewHolder(viewHolder, position - headerCount);
        }
    }

    /**
     * This method won't be called for header and footer view
     */
    protected abstract void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    private class StaticViewHolder extends RecyclerView.ViewHolder {

        public StaticViewHolder(View itemView) {
            super(itemView);
        }
    }
}
