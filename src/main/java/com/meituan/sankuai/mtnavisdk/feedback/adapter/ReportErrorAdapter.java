/*
 * Binds second-level feedback categories as selectable rows, each with a label and a
 * checkbox-style icon. The selected flag on each category decides which of two cached icons is
 * shown, the selected state of the row and label (which drives their state-list background and
 * text color) and whether the label is bold. A tap reports the category and its current adapter
 * position to the listener; the adapter never changes the flag itself, so the caller updates
 * selection and refreshes the list.
 */
package com.meituan.sankuai.mtnavisdk.feedback.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.dto.UGCCategoryDTO;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;

import java.util.List;

public class ReportErrorAdapter extends RecyclerViewProxy.Adapter<ReportErrorAdapter.ViewHolder> {

    private final List<UGCCategoryDTO.SecondCategory> categories;
    private final Context context;
    /**
     * Optional and read at click time, so it can be set after rows are bound.
     */
    private OnItemClickListener<UGCCategoryDTO.SecondCategory> listener;
    //用一个图标作选中效果
    private Drawable unselectedIcon;
    /**
     * Both icons are fetched on the first bind and then reused by every row of this adapter
     * instance.
     */
    private Drawable selectedIcon;

    public ReportErrorAdapter(Context context, List<UGCCategoryDTO.SecondCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Without a context the row is left unbound.
        if (context == null) {
            return;
        }
        final UGCCategoryDTO.SecondCategory category = categories.get(position);
        // A null entry returns before any view or listener is touched, so a recycled holder keeps
        // its earlier content and click listener.
        if (category == null) {
            return;
        }

        // The background and text color are state-list resources, so the setSelected calls below
        // switch their look.
        MNStyleManager.setBackgroundDrawableRes(holder.root, ResourceProxy.DrawableXml.mtnv_ugc_report_bg);
        MNStyleManager.setTextColorStateRes(holder.text, ResourceProxy.ColorId.mtnv_ugc_report_text);
        if (selectedIcon == null) {
            selectedIcon = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_MNAV_CHECKBOX_REPORT_SELECTED);
        }
        if (unselectedIcon == null) {
            unselectedIcon = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_MANV_CHECKBOX_REPORT_UNSELECTED);
        }
        if (category.selected) {
            holder.selectIcon.setImageDrawable(selectedIcon);
        } else {
            holder.selectIcon.setImageDrawable(unselectedIcon);
        }

        // Root and label take the same selected state so their state-list resources change
        // together.
        holder.root.setSelected(category.selected);
        holder.text.setSelected(category.selected);
        holder.text.setText(category.name);
        holder.text.setTypeface(category.selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The adapter only reports the tap; the listener is expected to flip selected and refresh
        // so the icon, state and typeface follow.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(category, holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(ResourceProxy.LayoutId.mtnv_item_report_type_error, viewGroup, false);
        return new ViewHolder(itemView);
    }

    static class ViewHolder extends RecyclerViewProxy.ViewHolder {
        LinearLayout root;
        TextView text;
        ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(ResourceProxy.ViewId.mtnv_ll_report_root);
            text = itemView.findViewById(ResourceProxy.ViewId.mtnv_tv_report_text);
            selectIcon = itemView.findViewById(ResourceProxy.ViewId.mtnv_img_report_select);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setOnItemClickListener(OnItemClickListener<UGCCategoryDTO.SecondCategory> listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position);
    }

    @Override
    public int getItemCount() {
        // A null categories list reports no rows, while a null entry inside the list still counts
        // as a row.
        return categories != null ? categories.size() : 0;
    }
}
