/*
 * Shows a group heading row: the constructor inflates the group-title layout and keeps its title
 * view, and each bind copies the bean's title into that view.
 */
package com.sankuai.saas.foundation.debug.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.debug.ui.adapter.RecyclerViewHolder;
import com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;

/**
 * only for {@link com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean}
 */
public class GroupTitleViewHolder extends RecyclerViewHolder {

    private final TextView titleView;

    public GroupTitleViewHolder(Context context,
                                ViewGroup parent) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.saas_foundation_debug_item_group_title, parent, false));

        titleView = itemView.findViewById(R.id.item_title);
    }

    @Override
    public void bindViewHolder(int position, IItemBean itemBean) {
        // The cast throws ClassCastException if any bean other than a GroupTitleItemBean reaches
        // this holder, so the adapter must pair this view type with that bean type.
        GroupTitleItemBean itemTitleBean = GroupTitleItemBean.class.cast(itemBean);
        titleView.setText(itemTitleBean.getTitle());
    }
}
