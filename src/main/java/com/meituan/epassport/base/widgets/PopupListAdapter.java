/*
 * Adapts a list of ItemModel entries into rows for a popup list, each showing a label and a check
 * icon for selected entries. Rows are inflated from a chosen layout, cached through ViewHolder and
 * shifted by a shared left padding. Callers build the models, often with buildItemModels, pass
 * them in, and later read getSelectedText, which turns the selected entry into text. ItemModel
 * carries the selected flag, label, optional hint and typed value used by both.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.BizConstants;
import com.meituan.epassport.base.theme.BizThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PopupListAdapter<T> extends BaseAdapter {
    /**
     * May be null; getCount then reports zero, so getView is never asked for a row.
     */
    private List<ItemModel<T>> items;

    private final Context context;
    /**
     * Pixels used as the left padding of every row's root view; zero until setLeftPadding changes
     * it.
     */
    private int leftPadding;
    @LayoutRes
    private int layoutId;

    public PopupListAdapter(Context context, List<ItemModel<T>> items) {
        this(context, items, R.layout.epassport_popup_list_item);
    }

    /**
     * Returns null, not an empty list, when dataSource is null or empty; otherwise one label-only
     * model per string, in the same order.
     */
    public static List<ItemModel> buildItemModels(List<String> dataSource, boolean enableDefaultSelected) {
        if (dataSource != null && dataSource.size() != 0) {
            List<ItemModel> ret = new ArrayList<>();
            for (int i = 0; i < dataSource.size(); i++) {
                ItemModel item = new ItemModel();
                item.setLabel(dataSource.get(i));
                // Every label equal to BizConstants.getInterCodeName() is marked selected, so
                // duplicates of that label all start checked.
                if (enableDefaultSelected && (BizConstants.getInterCodeName().equals(dataSource.get(i)))) {
                    item.setSelected(true);
                }
                ret.add(item);
            }
            return ret;
        }
        return null;
    }

    public PopupListAdapter(Context context, List<ItemModel<T>> items, @LayoutRes int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    static class ViewHolder {
        ViewGroup rootView;
        TextView countryText;
        ImageView selectedIcon;
    }

    public List<ItemModel<T>> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Uses the first selected item: a positive Integer value is formatted with a plus sign (value
     * 12 gives "+12"), any other value gives its label. With no items or no selection it falls
     * back to BizConstants.getInterCodeName().
     */
    public String getSelectedText() {
        if (items == null || items.isEmpty()) {
            return BizConstants.getInterCodeName();
        }
        for (ItemModel<T> item : items) {
            if (item.selected) {
                if (item.getValue() instanceof Integer && ((Integer) item.getValue()) > 0) {
                    return String.format(Locale.getDefault(), "+%d", item.getValue());
                }
                return item.getLabel();
            }
        }

        return BizConstants.getInterCodeName();
    }

    public void setItems(List<ItemModel<T>> items) {
        // A null list is ignored, so the adapter keeps showing the previous items.
        if (items == null) {
            return;
        }

        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * One row's data; selected controls the check icon and which row getSelectedText reports,
     * while value may stay null.
     */
    public static class ItemModel<T> {
        private boolean selected;
        private String label;
        private T value;
        private String hint;

        public ItemModel() {

        }

        public ItemModel(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }

        public ItemModel(String label, boolean selected, T value) {
            this.label = label;
            this.selected = selected;
            this.value = value;
        }

        public ItemModel(String label, String hint, boolean selected, T value) {
            this.label = label;
            this.hint = hint;
            this.selected = selected;
            this.value = value;
        }

        public ItemModel(String label, T value) {
            this.label = label;
            this.value = value;
        }

        public ItemModel(String label, String hint, T value) {
            this.label = label;
            this.hint = hint;
            this.value = value;
        }

        public String getHint() {
            return hint;
        }

        public String getLabel() {
            return label;
        }

        public T getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    public void setLeftPadding(int leftPadding) {
        // Refreshes the rows only when the padding really changes.
        if (this.leftPadding != leftPadding) {
            this.leftPadding = leftPadding;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            holder.rootView = view.findViewById(R.id.rootView);
            holder.countryText = view.findViewById(R.id.biz_list_item_country_tv);
            holder.selectedIcon = view.findViewById(R.id.biz_list_item_selected_iv);
            // Set once when the row is inflated; recycled rows keep the themed background.
            holder.selectedIcon.setBackgroundResource(BizThemeManager.theme.getListItemBackground());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ItemModel<T> item = items.get(i);
        holder.countryText.setText(item.getLabel());
        // Replaces only the left padding and keeps the layout's top, right and bottom padding.
        holder.rootView.setPadding(leftPadding, holder.rootView.getPaddingTop(), holder.rootView.getPaddingRight(), holder.rootView.getPaddingBottom());
        holder.selectedIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        return view;
    }
}
