/*
 * List adapter over a private copy of the caller's items, where a null list counts as zero rows.
 * addItems either replaces the list or appends to it, and every change calls notifyDataSetChanged.
 * maxPosition is a high-water mark that only grows until it is reset. Picasso is bound to the
 * application context, not to the activity.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.android.spawn.utils.CollectionUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<T> items;
    protected int maxPosition;
    protected Context context;
    protected Picasso picasso;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    /**
     * The view must contain a TextView with this id, otherwise the cast or setVisibility fails. A
     * null or empty text hides the view.
     */
    public static void setTextViewText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void addItems(List<T> items) {
        // A null or empty current list is replaced by a copy. Otherwise the items are appended,
        // for example [a] plus [b, c] gives [a, b, c]. In that second case a null argument throws
        // a NullPointerException.
        if (CollectionUtils.isNullOrEmpty(this.items)) {
            setItems(items);
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // clear leaves an empty list rather than null, so the next addItems takes the setItems
        // path.
        if (items == null) {
            return;
        }
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        if (items == null) {
            this.items = null;
        } else {
            // Copying keeps later changes to the caller's list out of the adapter. getItems,
            // however, returns this internal list directly.
            this.items = new ArrayList<T>(items);
        }
        notifyDataSetChanged();
    }

    public void setMaxPosition(int maxPosition) {
        // Values are only raised: setMaxPosition(5) followed by setMaxPosition(3) leaves 5, and
        // only resetMaxPosition lowers it.
        if (this.maxPosition < maxPosition) {
            this.maxPosition = maxPosition;
        }
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.picasso = Picasso.with(context.getApplicationContext());
        if (items != null) {
            this.items = new ArrayList<T>(items);
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected int getColor2(int resId) {
        return context.getResources().getColor(resId);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // When the list exists, a position out of range throws IndexOutOfBoundsException.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    protected String getFormattedString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public void resetMaxPosition() {
        this.maxPosition = 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
