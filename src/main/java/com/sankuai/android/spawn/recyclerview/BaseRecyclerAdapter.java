/*
 * Keeps a list of items as the data of a RecyclerView adapter and reports its size as the item
 * count. Its helpers change the list and notify the adapter. It also provides a context, an
 * inflater and a Picasso instance for subclasses.
 */
package com.sankuai.android.spawn.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    private List<T> items;
    protected Picasso picasso;

    public BaseRecyclerAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * No notify call is made here, so callers must notify the adapter themselves after clearing.
     */
    public void clearItems() {
        items.size();
        items.clear();
    }

    public void insertItem(T item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void setItems(List<T> data) {
        // The caller's list is kept as is, so any later change the caller makes to it shows up in
        // the adapter without a notify call.
        items = data;
        notifyDataSetChanged();
    }

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        // Picasso is bound to the application context rather than to the context passed in, which
        // may be an activity.
        picasso = Picasso.with(context.getApplicationContext());
        inflater = LayoutInflater.from(context);
    }

    /** Appends the items after those held. */
    public void addData(List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        insertItem(item, items.size());
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items are inserted before
        // it.
        return position;
    }
}
