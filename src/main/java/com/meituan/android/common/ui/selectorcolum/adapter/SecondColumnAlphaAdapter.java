/*
 * Backs a second-level list that can mix letter title rows with area rows. setAreasWithAlphabet
 * copies the items, reads the alphabet flag from the first entry and hands the collected title
 * letters to the listener. getItemViewType marks entries with isTitle as titles, getView inflates
 * a separate layout for them, and isItemViewTypePinned lets the PinnedSectionListView pin those
 * titles as section headers.
 */
package com.meituan.android.common.ui.selectorcolum.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.base.ui.widget.PinnedSectionListView;
import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.selectorcolum.ShowAlphabetListener;
import com.meituan.android.common.ui.selectorcolum.model.AreasInfo;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondColumnAlphaAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * View type ids: getItemViewType returns 0 or 1, and TYPE_OTHER is reused as the view type
     * count.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_OTHER = 2;
    /**
     * Copied from the first entry on each non-empty update; an empty update leaves the previous
     * value in place.
     */
    private boolean hasAlphabet = false;
    private List<AreasInfo> areaList;

    public SecondColumnAlphaAdapter() {

        areaList = new ArrayList<>();
    }

    public void setAreasWithAlphabet(List<AreasInfo> areaList, @NonNull ShowAlphabetListener alphabetListener) {
        this.areaList.clear();
        if (!CollectionUtils.isEmpty(areaList)) {
            this.areaList.addAll(areaList);

            // Only the first entry's hasAlphabet counts. If that entry is null, neither the flag
            // nor the listener is touched, though the items are still shown.
            AreasInfo area = this.areaList.get(0);
            if (area != null) {
                hasAlphabet = area.hasAlphabet;

                String[] letters = collectAlphabetTitles();
                alphabetListener.showAlphabet(letters);
            }
        }
    }

    /**
     * Walks the list in order and gathers the letter of each title entry, skipping nulls. Example:
     * title rows with letters "A" and "B" among their areas give ["A","B"]. A list with no titles
     * gives an empty array, and null comes back only for an empty list, which the caller never
     * passes.
     */
    private String[] collectAlphabetTitles() {
        if (!CollectionUtils.isEmpty(areaList)) {
            List<String> alphabet = new ArrayList<>();
            AreasInfo area;
            for (int i = 0; i < areaList.size(); i++) {
                area = areaList.get(i);
                if (area != null && area.isTitle) {
                    alphabet.add(area.letter);
                }
            }
            return alphabet.toArray(new String[0]);
        }
        return null;
    }

    public boolean hasAlphabet() {
        return hasAlphabet;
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
        AreasInfo item = (AreasInfo) this.getItem(position);
        // The view type decides which layout a recycled convertView has, so each branch can reuse
        // it without checking.
        int viewType = getItemViewType(position);

        if (viewType == TYPE_TITLE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commonui_selector_title_item, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.alpha_title);
            if (item != null) {
                // Title rows show the entry's name, not its letter.
                titleView.setText(item.name);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commonui_selector_item, parent, false);
            }
            SecondColumnAlphaAdapter.ViewHolder holder = (SecondColumnAlphaAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new SecondColumnAlphaAdapter.ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.area);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            if (item != null) {
                holder.nameView.setText(item.name);
                // Selected rows get the link color and show the icon only when they have children;
                // unselected rows always hide it.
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
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // TYPE_OTHER is 2, the number of distinct types: title and item.
        return TYPE_OTHER;
    }

    @Override
    public int getItemViewType(int position) {
        AreasInfo item = (AreasInfo) this.getItem(position);
        // A null entry counts as an ordinary item.
        if (item != null && item.isTitle)
            return TYPE_TITLE;
        else
            return TYPE_ITEM;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Type 0 is TYPE_TITLE, so only title rows stay pinned while scrolling.
        return viewType == 0;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iconView;

        ViewHolder() {
        }
    }
}
