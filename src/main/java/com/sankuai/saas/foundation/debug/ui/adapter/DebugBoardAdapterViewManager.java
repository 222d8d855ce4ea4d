/*
 * Turns the integer view type that the adapter reads from each bean into a new holder for that row
 * kind, passing the context and parent through unchanged. Each ViewType constant has its own case,
 * so adding a constant also needs a matching case here.
 */
package com.sankuai.saas.foundation.debug.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.saas.foundation.debug.ui.bean.ViewType;
import com.sankuai.saas.foundation.debug.ui.item.DividerViewHolder;
import com.sankuai.saas.foundation.debug.ui.item.GroupTitleViewHolder;
import com.sankuai.saas.foundation.debug.ui.item.InputViewHolder;
import com.sankuai.saas.foundation.debug.ui.item.SwitchViewHolder;
import com.sankuai.saas.foundation.debug.ui.item.TextViewHolder;

public class DebugBoardAdapterViewManager implements IAdapterViewManager {

    @Override
    public RecyclerViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewType.GROUP_TITLE:
                return new GroupTitleViewHolder(context, parent);
            case ViewType.TEXT:
                return new TextViewHolder(context, parent);
            case ViewType.SWITCH:
                return new SwitchViewHolder(context, parent);
            case ViewType.DIVIDER:
                return new DividerViewHolder(context, parent);
            case ViewType.INPUT:
                return new InputViewHolder(context, parent);
            default:
                // Any value outside the five constants, such as a bean reporting an unlisted
                // number, makes row creation fail here with an exception that carries no message.
                throw new IllegalArgumentException();
        }
    }
}
