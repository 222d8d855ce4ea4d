/*
 * Holds a selector's items, optional title, click listener and styling. Item views fill unset
 * styling fields with defaults, and refresh tells the adapter that a selector attached to redraw.
 */
package com.meituan.android.common.ui.selector;

import android.content.res.ColorStateList;

import java.util.List;

public class MtSelectorModel {
    public MtSelectorModelData data;
    public OnSelectorItemClickListener itemClickListener;
    public boolean showIcon;
    public float textSize;
    public ColorStateList textColor;
    public int backgroundRes;
    public float itemHeight;

    protected MtSelectorBaseAdapter adapter;

    /**
     * data
     */
    public static class MtSelectorModelData {
        public String title;
        public List<String> items;
    }

    /**
     * force to notify adapter to refresh.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
