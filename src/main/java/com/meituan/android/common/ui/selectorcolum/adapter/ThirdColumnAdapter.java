/*
 * Backs a third-level list of AreasInfo entries. setAreas copies the items into the adapter's own
 * list, and getView inflates or reuses a row, caches its views in a ViewHolder tag and styles it
 * from the item. Unlike the first column, a selected row shows the icon only if the item has
 * children.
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

/**
 * 为selector第三级区域提供支持的adapter
 */
public class ThirdColumnAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the caller's items; never null, so an adapter that was never set
     * reports zero rows.
     */
    private List<AreasInfo> areaList = new ArrayList<>();

    public ThirdColumnAdapter() {
    }

    public void setAreas(List<AreasInfo> list) {
        // Clearing first makes a null or empty list empty the adapter; no change notification is
        // sent here.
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

        ThirdColumnAdapter.ViewHolder holder = (ThirdColumnAdapter.ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ThirdColumnAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.area);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }

        AreasInfo item = (AreasInfo) this.getItem(position);
        // A null entry leaves a recycled row unchanged.
        if (item != null) {
            holder.nameView.setText(item.name);
            // Example: a selected item with two children shows link-colored text and the icon.
            // With no children, or when unselected, the icon is hidden.
            if (item.selected) {
                holder.nameView.setTextColor(parent.getContext().getResources().getColor(R.color.commonui_link_color));

                if (!CollectionUtils.isEmpty(item.children)) {
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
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
