/*
 * Forwards item count, view-holder creation and binding of a RecyclerView to a pluggable
 * AdapterDelegate, so the list is empty while no delegate is set. It also stores positive column
 * and row counts for callers to read.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int columnCount = 1;
    private int rowCount = 1;

    private AdapterDelegate delegate;

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the viewType passed to onCreateViewHolder
        // equals the position of the item being created; the tab bar relies on this to map a
        // holder to its tab.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDelegateViewHolder((AdapterDelegate.ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDelegateViewHolder(parent, viewType);
    }

    public AdapterDelegate.ViewHolder createDelegateViewHolder(ViewGroup parent, int viewType) {
        return delegate != null ? delegate.onCreateViewHolder(parent, viewType) : null;
    }

    public void bindDelegateViewHolder(AdapterDelegate.ViewHolder holder, int position) {
        if (delegate != null) {
            delegate.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return delegate == null ? 0 : delegate.getItemCount();
    }

    public GridAdapter setDelegate(AdapterDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public GridAdapter setColumnCount(int columnCount) {
        // Zero or negative values are ignored, leaving the previous count (1 by default).
        if (columnCount > 0) {
            this.columnCount = columnCount;
        }
        return this;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public GridAdapter setRowCount(int rowCount) {
        if (rowCount > 0) {
            this.rowCount = rowCount;
        }
        return this;
    }

    public int getRowCount() {
        return rowCount;
    }
}
