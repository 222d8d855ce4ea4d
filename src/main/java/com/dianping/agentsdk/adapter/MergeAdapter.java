/*
 * Concatenates several ListAdapters into one list: each position-based call walks the children in
 * order, subtracting each child's count until the position falls inside one child, then delegates
 * with that child's local position. One shared DataSetObserver is registered on every child added
 * through addAdapter, so a change or invalidation in any child is re-announced by this adapter.
 * View types stay distinct across children by offsetting each child's types by the summed type
 * counts of the children before it.
 */
package com.dianping.agentsdk.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MergeAdapter extends BaseAdapter {
    /**
     * Shared by all children; it re-fires their events through this adapter's own notify methods,
     * so subclasses that override those methods also run when a child changes.
     */
    DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }

    };

    // 保存mergeAdapter所包含的Adapter
    protected ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();

    /**
     * Appends at the end, so the new child's items come after all existing positions.
     */
    public void addAdapter(ListAdapter adapter) {
        adapters.add(adapter);

        try {
            adapter.registerDataSetObserver(observer);
        } catch (Exception ex) {
            // registration failures are ignored
        }
        notifyDataSetChanged();
    }

    /**
     * Unregisters the shared observer from each child before dropping them, so old children stop
     * triggering notifications here; an already empty list causes no notification.
     */
    public void clearAdapters() {
        if (adapters != null && adapters.size() > 0) {
            for (ListAdapter adapter : adapters) {
                try {
                    adapter.unregisterDataSetObserver(observer);
                } catch (Exception ex) {
                    // children that were never registered are skipped
                }
            }
            adapters.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Total of all child counts, e.g. children of 3 and 2 items give 5.
        int total = 0;
        for (ListAdapter adapter : adapters) {
            total += adapter.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        // Example with child counts 3 and 2, position 4: 4 is not below 3, so it becomes 1, and 1
        // < 2 selects item 1 of the second child. A position at or past the total returns null.
        Object result = null;
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                result = adapter.getItem(position);
                break;
            }
            position -= size;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Stays -1 when the position is past the total.
        long result = -1;
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                result = adapter.getItemId(position);
                break;
            }
            position -= size;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: child A has 3 items and 2 view types, position 3 lands in child B, whose type t
        // is published as 2 + t, which fits the summed count from getViewTypeCount.
        int typeOffset = 0;
        int result = IGNORE_ITEM_VIEW_TYPE;

        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();
            if (position < size) {
                result = typeOffset
                        + adapter.getItemViewType(position);
                break;
            }
            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }
        return (result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed to the child unchanged; null is returned for a position past the
        // total.
        View result = null;

        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                result = adapter.getView(position, convertView, parent);
                break;
            }
            position -= size;
        }
        return (result);
    }

    @Override
    public int getViewTypeCount() {
        int result = 0;

        for (ListAdapter adapter : adapters) {
            result += adapter.getViewTypeCount();
        }
        // At least 1 is reported even with no children, since a list adapter must declare at least
        // one view type.
        return Math.max(result, 1);
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = false;
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                result = adapter.isEnabled(position);
                break;
            }
            position -= size;
        }

        return (result);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false, so the list asks isEnabled for each position.
        return (false);
    }

    /**
     * Returns the live list; changing it directly skips observer registration and notifications.
     */
    public ArrayList<ListAdapter> getAdapters() {
        return adapters;
    }

}
