package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row: holds the item view JS gave for the row's view type.
 */
public class MRNListItemPlaceholderView extends FrameLayout {
    private MRNListItemView itemView;

    public MRNListItemPlaceholderView(Context context) {
        super(context);
    }

    public MRNListItemView getItemView() {
        return itemView;
    }

    public void setItemView(MRNListItemView itemView) {
        this.itemView = itemView;
        if (itemView.getParent() instanceof ViewGroup) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        addView(itemView);
    }
}
