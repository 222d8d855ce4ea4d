/*
 * Adapter for a list of route-planning strategy buttons. setItems stores the caller's list, and
 * each bind styles one button from its StrategyInfo. On a click, the external listener runs first,
 * then selectItem marks that item as the only selected one by numId and redraws the whole list.
 * The selection state lives in the StrategyInfo objects themselves, so the caller's list reflects
 * it too.
 */
package com.meituan.sankuai.navisdk_ui.strategy;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.strategy.model.StrategyInfo;

import java.util.List;

public class StrategyAdapter extends RecyclerViewProxy.Adapter<RecyclerViewProxy.ViewHolder> {

    private final Context context;

    private OnItemClickListener itemClickListener;

    private List<StrategyInfo> items;

    public StrategyAdapter(Context context) {
        this.context = context;
    }

    /**
     * 更新选中策略项
     *
     * @param position 选中的策略项的position
     */
    private void selectItem(int position) {
        // An empty list or a position with no item leaves every selection flag as it was.
        if (ListUtils.isListEmpty(items)) {
            return;
        }
        StrategyInfo itemSelected = getItem(position);
        if (itemSelected == null) {
            return;
        }
        for (StrategyInfo item : items) {
            if (item == null) {
                continue;
            }
            // Matching is by numId, not by position. With numIds [4, 7, 9] and position 1, only
            // the item with 7 stays selected; items sharing a numId would all be selected.
            item.setSelected(item.getNumId() == itemSelected.getNumId());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerViewProxy.ViewHolder holder, int position) {
        if (holder instanceof StrategyHolder) {
            ((StrategyHolder) holder).bind(getItem(position), position);
        }
    }

    @Override
    public RecyclerViewProxy.ViewHolder
            onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                ResourceProxy.LayoutId.mtnv_path_plan_strategy_item, parent, false);
        return new StrategyHolder(view);
    }

    /**
     * 获取指定position对应的策略选项
     *
     * @param position 选项对应的position
     */
    private StrategyInfo getItem(int position) {
        // Both selectItem and onBindViewHolder go through this lookup, and both treat a null
        // result as nothing to do.
        return ListUtils.getListElement(items, position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.listSize(items);
    }

    /**
     * A null or empty list is ignored, so the previous items stay shown.
     */
    public void setItems(List<StrategyInfo> items) {
        if (!ListUtils.isListEmpty(items)) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * 策略点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View view, StrategyInfo strategyInfo, int position);
    }

    private class StrategyHolder extends RecyclerViewProxy.ViewHolder {
        private final TextView button;

        public StrategyHolder(View itemView) {
            super(itemView);
            button = (TextView) itemView.findViewById(ResourceProxy.ViewId.mtnv_tv_strategy_button);
        }

        public void bind(final StrategyInfo info, final int position) {
            // A null item returns early, so a recycled holder keeps whatever it last showed.
            if (info == null) {
                return;
            }
            // The drawable and text colors come from MNStyleManager on each bind, so rebinding
            // picks up its current resources; the unselected state is listed first.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] {-android.R.attr.state_selected}, MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_planning_strategy_button_unselected));
            drawable.addState(new int[] {android.R.attr.state_selected}, MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_planning_strategy_button_selected));
            button.setBackground(drawable);
            button.setTextColor(MNStyleManager.getColorStateList(ResourceProxy.ColorId.mtnv_planning_strategy_button_textcolor));
            button.setText(info.getName());
            button.setSelected(info.isSelected());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sees the item before selectItem changes the flags; position is
                    // the one captured at bind time.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, info, position);
                    }
                    selectItem(position);
                }
            });
        }
    }

}
