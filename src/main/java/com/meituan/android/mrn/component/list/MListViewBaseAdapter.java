/*
 * Adapts an IMListViewAdapter to RecyclerView by forwarding counts, ids, view types, holder
 * creation, binding and recycling to it, with defaults once releaseAdapter has cleared it. The
 * notify helpers run at once on the main thread, or else are posted to the React UI queue. A
 * self-registered observer marks data as changed. getItemCount then asks the wrapped adapter to
 * refreshData before reporting its count. Header and footer views span every column in a staggered
 * grid.
 */
package com.meituan.android.mrn.component.list;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.list.item.HeaderOrFooter;

public class MListViewBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private ThemedReactContext context;
    private IMListViewAdapter<T> adapter;
    /**
     * Set by the observer on any change notification; only onAttachedToRecyclerView clears it.
     */
    private boolean hasPendingChanges = false;

    public MListViewBaseAdapter(ThemedReactContext context, IMListViewAdapter<T> adapter) {
        this.context = context;
        this.adapter = adapter;

        // Registered on this adapter itself, so the refresh, insert and remove helpers below also
        // set hasPendingChanges.
        registerAdapterDataObserver(new MListDataObserver());
    }

    // Marks the data as changed so the next getItemCount() refreshes the wrapped adapter.
    class MListDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            hasPendingChanges = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            hasPendingChanges = true;
        }

        @Override
        public void onChanged() {
            hasPendingChanges = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            hasPendingChanges = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            hasPendingChanges = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            hasPendingChanges = true;
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * After releaseAdapter the context is null, so a notification from a background thread is
     * dropped rather than queued.
     */
    private void postToUiQueue(ThemedReactContext context, Runnable runnable) {
        if (context == null) {
            return;
        }
        context.runOnUiQueueThread(runnable);
    }

    /**
     * Notification calls are made on the main thread; elsewhere they are posted instead of called
     * directly.
     */
    public void refreshAll() {
        if (isMainThread()) {
            notifyDataSetChanged();
        } else {
            postToUiQueue(context, new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void refreshItem(final int position) {
        if (isMainThread()) {
            notifyItemChanged(position);
        } else {
            postToUiQueue(context, new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Refreshing here lets the wrapped adapter rebuild its data before its count is read, so
        // the count matches that data.
        if (hasPendingChanges) {
            flushPendingChanges();
        }

        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public long getItemId(int i) {
        // With no wrapped adapter, the position itself serves as the id.
        return adapter != null ? adapter.getItemId(i) : i;
    }

    @Override
    public int getItemViewType(int position) {
        // With no wrapped adapter the view type is the position, so position 3 gets type 3.
        return adapter != null ? adapter.getItemViewType(position) : position;
    }

    public void insertItems(final int positionStart, final int itemCount) {
        if (isMainThread()) {
            notifyItemRangeInserted(positionStart, itemCount);
        } else {
            postToUiQueue(this.context, new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(positionStart, itemCount);
                }
            });
        }
    }

    public void removeItems(final int positionStart, final int itemCount) {
        if (isMainThread()) {
            notifyItemRangeRemoved(positionStart, itemCount);
        } else {
            postToUiQueue(this.context, new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }
    }

    /**
     * Clearing both references makes every delegating method use its fallback and stops posting to
     * the UI queue.
     */
    public void releaseAdapter() {
        this.context = null;
        this.adapter = null;
    }

    /**
     * Protected, so a subclass can change what a pending change triggers.
     */
    protected void flushPendingChanges() {
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Attaching refreshes the data once and clears the flag, so getItemCount no longer calls
        // refreshData until the next change.
        if (adapter != null) {
            adapter.refreshData();
            hasPendingChanges = false;
        }
    }

    @Override
    public void onBindViewHolder(T t, int i) {
        if (adapter != null) {
            adapter.onBindViewHolder(t, i);
        }
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Returns null once released.
        return adapter != null ? adapter.onCreateViewHolder(viewGroup, viewType) : null;
    }

    @Override
    public boolean onFailedToRecycleView(T holder) {
        return adapter != null ? adapter.onFailedToRecycleView(holder) : super.onFailedToRecycleView(holder);
    }


    @Override
    public void onViewAttachedToWindow(T holder) {
        super.onViewAttachedToWindow(holder);

        // Only staggered grid layout params have a full-span setting; other layout managers skip
        // this.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Set both ways because a recycled holder may keep the span setting from its last use.
            if (holder.itemView instanceof HeaderOrFooter) {
                sglp.setFullSpan(true);
            } else {
                sglp.setFullSpan(false);
            }
        }
    }

    @Override
    public void onViewRecycled(T holder) {
        // The wrapped adapter sees the holder before the base class handles recycling.
        if (adapter != null) {
            adapter.onViewRecycled(holder);
        }
        super.onViewRecycled(holder);
    }
}
