/*
 * Backs a first-level list of AreasInfo entries. setAreas copies the given items into the
 * adapter's own list. getView inflates or reuses a row, caches its name and icon views in a
 * ViewHolder tag, then styles the row by the item's selected flag. Positions double as item ids.
 */
package com.meituan.android.common.ui.selectorcolum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.selectorcolum.model.AreasInfo;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstColumnAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the caller's items; never null, so getCount is zero until setAreas
     * receives a non-empty list.
     */
    private List<AreasInfo> areaList = new ArrayList<>();

    public FirstColumnAdapter() {
    }

    public void setAreas(List<AreasInfo> list) {
        // Clearing first means a null or empty argument empties the adapter rather than keeping
        // the old rows; no change notification is sent here.
        this.areaList.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.areaList.addAll(list);
        }
    }

    public int getCount() {
        return this.areaList.size();
    }

    public Object getItem(int position) {
        return this.areaList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commonui_selector_item, parent, false);
        }

        FirstColumnAdapter.ViewHolder holder = (FirstColumnAdapter.ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new FirstColumnAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.area);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }

        AreasInfo item = (AreasInfo) this.getItem(position);
        // A null entry leaves a recycled row showing whatever it last held.
        if (item != null) {
            // Selected rows get the link color and a visible icon whether or not they have
            // children; other rows get the title color with the icon gone, which also resets
            // recycled rows.
            if (item.selected) {
                holder.nameView.setText(item.name);
                holder.nameView.setTextColor(parent.getContext().getResources().getColor(R.color.commonui_link_color));
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setText(item.name);
                holder.nameView.setTextColor(parent.getContext().getResources().getColor(R.color.commonui_title_color));
                holder.iconView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iconView;

        ViewHolder() {
        }
    }
}
