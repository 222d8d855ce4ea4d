/*
 * Concatenates several RecyclerView adapters into one, wrapping each in a LocalAdapter that holds
 * the resolved position inside that child and a map from published view types to the child's own
 * types. getLocalAdapter walks the children in order and writes the local position onto the
 * wrapper it returns; getItemViewType and onBindViewHolder read that value straight after the
 * lookup. Published view types come from one counter that only grows, and onCreateViewHolder finds
 * the owning child by searching the maps. Every child event is re-announced as a full dataset
 * change through a shared forwarding observer, and plain views can be appended as a ViewsAdapter.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {

    /**
     * One wrapper per child; localPosition is overwritten on every getLocalAdapter call, so it is
     * only meaningful right after the lookup that set it.
     */
    public class LocalAdapter {
        // localPosition - position inside the local adapter, set by getLocalAdapter
        // viewTypeMap - published viewType -> the local adapter's own viewType
        public final T adapter;
        public int localPosition = 0;
        public Map<Integer, Integer> viewTypeMap = new HashMap<Integer, Integer>();

        public LocalAdapter(T adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * The order of this list is the order in which the children's items appear.
     */
    public ArrayList<LocalAdapter> localAdapters = new ArrayList<LocalAdapter>();
    protected ForwardingDataSetObserver forwardingObserver = new ForwardingDataSetObserver();
    /**
     * Set only by the Context constructor; with the no-argument constructor it stays null and is
     * passed to ViewsAdapter as null.
     */
    private Context context;

    /**
     * Shared by all children and never reset, not even by clearAdapters, so each newly seen child
     * type gets a higher number than any before it.
     */
    private int viewTypeCounter = 0;

    public MergeRecyclerAdapter() {
    }

    /**
     * index is a position in the child list, not an item position; the observer is registered
     * before the full change is announced.
     */
    public void insertAdapter(int index, T adapter) {
        localAdapters.add(index, new LocalAdapter(adapter));
        adapter.registerAdapterDataObserver(forwardingObserver);
        notifyDataSetChanged();
    }

    public void appendAdapter(T adapter) {
        insertAdapter(localAdapters.size(), adapter);
    }

    public void addView(View v) {
        List<View> views = new ArrayList<View>(1);
        views.add(v);
        addViews(views);
    }

    /**
     * Each call creates a separate ViewsAdapter appended after every existing child.
     */
    public void addViews(List<View> views) {
        appendAdapter((T) new ViewsAdapter(context, views));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        int total = 0;

        for (LocalAdapter localAdapter : localAdapters) {
            total += localAdapter.adapter.getItemCount();
        }

        return total;
    }

    public T getAdapter(int index) {
        return localAdapters.get(index).adapter;
    }

    public int getAdapterCount() {
        return localAdapters.size();
    }


    @Override
    public int getItemViewType(int position) {
        // position must be below getItemCount(); past the end getLocalAdapter returns null.
        LocalAdapter localAdapter = getLocalAdapter(position);

        int realViewType = localAdapter.adapter.getItemViewType(localAdapter.localPosition);

        // search from the maps  更新realViewType与publishViewType的map
        if (localAdapter.viewTypeMap.containsValue(realViewType)) {
            for (Map.Entry<Integer, Integer> entry : localAdapter.viewTypeMap.entrySet()) {
                //the contains key is known to the map
                if (entry.getValue() == realViewType) {
                    return entry.getKey();
                }
            }
        }

        viewTypeCounter++;
        localAdapter.viewTypeMap.put(viewTypeCounter, realViewType);
        return viewTypeCounter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds through the child using the local position stored by the lookup on the line above.
        LocalAdapter localAdapter = getLocalAdapter(position);
        localAdapter.adapter.onBindViewHolder(holder, localAdapter.localPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Finds the child that published this type and passes it the child's own type; null if no
        // child published it.
        for (LocalAdapter localAdapter : localAdapters) {
            if (localAdapter.viewTypeMap.containsKey(viewType)) {
                return localAdapter.adapter.onCreateViewHolder(parent, localAdapter.viewTypeMap.get(viewType));
            }
        }
        return null;
    }

    /**
     * The view type counter and the removed children's maps are not carried over; new children
     * start fresh maps.
     */
    public void clearAdapters() {
        for (LocalAdapter localAdapter : localAdapters) {
            localAdapter.adapter.unregisterAdapterDataObserver(forwardingObserver);
        }

        localAdapters.clear();
        notifyDataSetChanged();
    }

    /**
     * Example with child counts 3 and 2, position 4: index becomes 3 (4 not below it), then 5, so
     * the second child is chosen with localPosition 4 - (5 - 2) = 1. Returns null past the total.
     */
    public LocalAdapter getLocalAdapter(int position) {

        int count = localAdapters.size();
        int index = 0;

        for (int i = 0; i < count; i++) {
            LocalAdapter localAdapter = localAdapters.get(i);
            index += localAdapter.adapter.getItemCount();

            //找到了新的LocalAdapter来处理了
            if (position < index) {
                localAdapter.localPosition = position - (index - localAdapter.adapter.getItemCount());
                return localAdapter;
            }
        }

        return null;

    }

    /**
     * Out-of-range indexes are ignored without notification.
     */
    public void removeAdapterAt(int index) {
        if (index >= 0 && index < localAdapters.size()) {
            localAdapters.remove(index).adapter.unregisterAdapterDataObserver(forwardingObserver);
            notifyDataSetChanged();
        }
    }

    /**
     * Compares by identity and removes only the first match; does nothing if the adapter is
     * absent.
     */
    public void removeAdapter(T adapter) {
        for (int i = 0; i < localAdapters.size(); i++) {
            if (localAdapters.get(i).adapter == adapter) {
                removeAdapterAt(i);
                return;
            }
        }
    }

    /**
     * The ranges a child reports are in its own positions, so each one is re-announced only as a
     * whole-dataset change.
     */
    private class ForwardingDataSetObserver
            extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            notifyDataSetChanged();
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

    }

    public MergeRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Plain holder that wraps an already built view.
     */
    public static class ViewsViewHolder extends RecyclerView.ViewHolder {

        public ViewsViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Serves each view as its own item: the view type of a position is the position, so
     * onCreateViewHolder wraps the view at that index, and binding does nothing since the view is
     * already built.
     */
    public static class ViewsAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<View> views = null;

        /**
         * Fills the list with count null entries so getItemCount reports count.
         */
        public ViewsAdapter(Context context, int count) {
            this.context = context;
            views = new ArrayList<View>(count);
            for (int i = 0; i < count; i++) {
                views.add(null);
            }
        }

        /**
         * Keeps the given list itself, so later changes to that list change the items.
         */
        public ViewsAdapter(Context context, List<View> list) {
            this.context = context;
            views = list;
        }

        public boolean containsView(View view) {
            return views.contains(view);
        }

        @Override
        public int getItemCount() {
            return views.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected View newView(int position, ViewGroup parent) {
            throw new RuntimeException("You must override newView()!");
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewsViewHolder holder = new ViewsViewHolder(views.get(viewType));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

    }
}
