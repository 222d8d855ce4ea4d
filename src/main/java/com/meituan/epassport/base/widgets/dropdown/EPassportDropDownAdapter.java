/*
 * Adapter that shows DropModelInterface items as single text rows inside an EPassportDropDown
 * popup. A row click closes the drop-down and passes the item to the drop-down's item click
 * listener.
 */
package com.meituan.epassport.base.widgets.dropdown;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.epassport.base.R;

import java.util.ArrayList;
import java.util.List;

public class EPassportDropDownAdapter<T extends DropModelInterface> extends BaseAdapter {

    /**
     * Starts empty; after setItems it is the caller's own list, not a copy.
     */
    protected List<T> items = new ArrayList<>();
    protected EPassportDropDown dropDown;
    protected Context context;

    public EPassportDropDownAdapter(Context context, EPassportDropDown dropDown) {
        this.context = context;
        this.dropDown = dropDown;
    }

    private void onItemClick(int pos, View v) {
        if (items == null || pos >= items.size()) {
            return;
        }
        // The popup is dismissed before the listener runs, so the listener sees it closed.
        dropDown.dismissPopup();
        if (dropDown.getOnItemClickListener() != null) {
            dropDown.getOnItemClickListener().onItemClick(items.get(pos));
        }
    }

    private void bindView(ViewHolder holder, int pos) {
        if (pos < 0 || items == null || items.isEmpty()) {
            return;
        }
        String text = items.get(pos).getText();
        // Null text is shown as an empty row.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        holder.nameText.setText(text);
        holder.nameText.setTextColor(context.getResources().getColor(R.color.color_111111));
    }

    public void setItems(List<T> items) {
        // Clears the list held now in place; if that list came from an earlier setItems call, the
        // caller's list is emptied too.
        if (items == null || items.isEmpty()) {
            if (this.items != null) {
                this.items.clear();
            }
            notifyDataSetChanged();
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.epassport_dropdown_last_level_row, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        bindView(holder, i);
        // Set on every bind because recycled rows must report their current position.
        view.setOnClickListener(v -> onItemClick(i, v));
        return view;
    }

    private static class ViewHolder {
        TextView nameText;

        public ViewHolder(View v) {
            nameText = v.findViewById(R.id.object_name);
        }
    }
}
