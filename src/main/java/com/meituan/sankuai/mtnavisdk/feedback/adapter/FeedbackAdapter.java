/*
 * Binds first-level feedback categories into a RecyclerView of icon-and-label buttons. Each row
 * loads the category's remote day or night icon URL, chosen by MNStyleManager's night mode, and
 * uses a bundled drawable that is looked up by issueType in a lazily built static table. When the
 * issueType is in the table its drawable shows as the placeholder; otherwise a generic "more"
 * drawable is used only as the error image. Taps on the button or the label both report the
 * category and its current adapter position to the listener, and the position-based getters let
 * the caller read a category's name, issue type and second-level list.
 */
package com.meituan.sankuai.mtnavisdk.feedback.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.dto.UGCCategoryDTO;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shadow.proxy.PicassoProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;

import java.util.HashMap;
import java.util.List;

public class FeedbackAdapter extends RecyclerViewProxy.Adapter<FeedbackAdapter.ViewHolder> {
    /**
     * Static, so the issueType-to-drawable tables are shared by every adapter instance and built
     * only once per process.
     */
    private static HashMap<String, Drawable> dayDrawables;//issusType与img映射
    private static HashMap<String, Drawable> nightDrawables;

    /**
     * Built on the first call and reused afterwards; keys form two groups, 11 to 18 and 21 to 26,
     * and several drawables appear under two keys, for example the detour icon for both "11" and
     * "21".
     */
    private static HashMap<String, Drawable> getDayDrawables() {
        if (dayDrawables == null) {
            dayDrawables = new HashMap<>();
            dayDrawables.put("11", NaviImageLoader.getDrawable("mtnv_feedback_detour"));
            dayDrawables.put("12", NaviImageLoader.getDrawable("mtnv_feedback_nowhere"));
            dayDrawables.put("13", NaviImageLoader.getDrawable("mtnv_feedback_end"));
            dayDrawables.put("14", NaviImageLoader.getDrawable("mtnv_feedback_report"));
            dayDrawables.put("15", NaviImageLoader.getDrawable("mtnv_feedback_path"));
            dayDrawables.put("16", NaviImageLoader.getDrawable(BitMapConsants.MTNV_FEEDBACK_CROSS));
            dayDrawables.put("17", NaviImageLoader.getDrawable(BitMapConsants.MTNV_FEEDBACK_YAW));
            dayDrawables.put("18", NaviImageLoader.getDrawable("mtnv_feedback_more"));
            dayDrawables.put("21", NaviImageLoader.getDrawable("mtnv_feedback_detour"));
            dayDrawables.put("22", NaviImageLoader.getDrawable("mtnv_feedback_nowhere"));
            dayDrawables.put("23", NaviImageLoader.getDrawable("mtnv_feedback_report"));
            dayDrawables.put("24", NaviImageLoader.getDrawable("mtnv_feedback_end"));
            dayDrawables.put("25", NaviImageLoader.getDrawable(BitMapConsants.MTNV_FEEDBACK_LOCATION));
            dayDrawables.put("26", NaviImageLoader.getDrawable("mtnv_feedback_more"));
        }
        return dayDrawables;
    }

    /**
     * Holds the same keys and the same resource names per key as the day table; the night-mode
     * branch of binding reads this one.
     */
    private static HashMap<String, Drawable> getNightDrawables() {
        if (nightDrawables == null) {
            nightDrawables = new HashMap<>();
            nightDrawables.put("11", NaviImageLoader.getDrawable("mtnv_feedback_detour"));
            nightDrawables.put("12", NaviImageLoader.getDrawable("mtnv_feedback_nowhere"));
            nightDrawables.put("13", NaviImageLoader.getDrawable("mtnv_feedback_end"));
            nightDrawables.put("14", NaviImageLoader.getDrawable("mtnv_feedback_report"));
            nightDrawables.put("15", NaviImageLoader.getDrawable("mtnv_feedback_path"));
            nightDrawables.put("16", NaviImageLoader.getDrawable(BitMapConsants.MTNV_FEEDBACK_CROSS));
            nightDrawables.put("17", NaviImageLoader.getDrawable(BitMapConsants.MTNV_FEEDBACK_YAW));
            nightDrawables.put("18", NaviImageLoader.getDrawable("mtnv_feedback_more"));
            nightDrawables.put("21", NaviImageLoader.getDrawable("mtnv_feedback_detour"));
            nightDrawables.put("22", NaviImageLoader.getDrawable("mtnv_feedback_nowhere"));
            nightDrawables.put("23", NaviImageLoader.getDrawable("mtnv_feedback_report"));
            nightDrawables.put("24", NaviImageLoader.getDrawable("mtnv_feedback_end"));
            nightDrawables.put("25", NaviImageLoader.getDrawable(BitMapConsants.MTNV_FEEDBACK_LOCATION));
            nightDrawables.put("26", NaviImageLoader.getDrawable("mtnv_feedback_more"));
        }
        return nightDrawables;
    }

    /**
     * May be null, in which case getItemCount reports 0; the position-based getters below do not
     * check for null.
     */
    private final List<UGCCategoryDTO.FirstCategoryDTO> categories;
    private final Context context;
    /**
     * Optional; it is read when a click happens rather than when a row is bound, so it can be set
     * after binding.
     */
    private OnItemClickListener<UGCCategoryDTO.FirstCategoryDTO> itemClickListener;

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // With no context nothing is bound and no click listeners are attached.
        if (context == null) {
            return;
        }
        final UGCCategoryDTO.FirstCategoryDTO category = categories.get(position);
        // For a null entry the views keep whatever a recycled holder showed, but the click
        // listeners below are still replaced and will report a null category.
        if (category != null) {
            if (MNStyleManager.isNightMode()) {
                HashMap<String, Drawable> map = getNightDrawables();
                // Known issueType: the bundled drawable shows until the remote icon loads, for
                // example "13" shows the end icon while the night URL is fetched.
                if (map.containsKey(category.issueType)) {
                    PicassoProxy.loadWithPlaceholder(context, category.iconNightUrl,
                            map.get(category.issueType), holder.icon);
                } else {
                    // Unknown issueType: nothing is shown while the URL loads, and the "more"
                    // drawable appears only if the load fails.
                    PicassoProxy.loadWithError(context, category.iconNightUrl,
                            NaviImageLoader.getDrawable("mtnv_feedback_more"), holder.icon);
                }
            } else {
                HashMap<String, Drawable> map = getDayDrawables();
                if (map.containsKey(category.issueType)) {
                    PicassoProxy.loadWithPlaceholder(context, category.iconDayUrl,
                            map.get(category.issueType), holder.icon);
                } else {
                    PicassoProxy.loadWithError(context, category.iconDayUrl,
                            NaviImageLoader.getDrawable("mtnv_feedback_more"), holder.icon);
                }
            }
            holder.text.setText(category.name);
            // The button's day or night look is set on every bind, so a rebind after a mode change
            // picks it up.
            holder.button.setDayAndNightModel(MNStyleManager.isNightMode());
            MNStyleManager.setTextColorRes(holder.text, ResourceProxy.ColorId.mtnv_ugc_main_text);
        }

        // Listeners are replaced on every bind; getAdapterPosition is read at click time so the
        // reported position matches the row's current place in the list.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(category, holder.getAdapterPosition());
            }
        });

        // The label reports the same click as the button, so a tap on either part of the row
        // selects the category.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(category, holder.getAdapterPosition());
            }
        });
    }

    public FeedbackAdapter(Context context, List<UGCCategoryDTO.FirstCategoryDTO> categories) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(ResourceProxy.LayoutId.mtnv_item_bottom_horizental_tv, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * Expects a valid position and a non-null categories list and entry; an out-of-range position
     * throws.
     */
    public List<UGCCategoryDTO.SecondCategory> getSecondCategories(int position) {
        return categories.get(position).secondCategory;
    }

    public String getName(int position) {
        return categories.get(position).name;
    }

    /**
     * Same preconditions as getSecondCategories: a valid index into a non-null list.
     */
    public String getIssueType(int index) {
        return categories.get(index).issueType;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    static class ViewHolder extends RecyclerViewProxy.ViewHolder {
        LinearLayout layout;
        MultifunctionLinearLayout button;
        ImageView icon;
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(ResourceProxy.ViewId.mtnv_ll_feedback_item);
            button = itemView.findViewById(ResourceProxy.ViewId.mtnv_btn_bottom_item);
            // The icon is looked up inside the button's subtree rather than in the whole item
            // view.
            icon = button.findViewById(ResourceProxy.ViewId.mtnv_img_button_item_icon);
            text = itemView.findViewById(ResourceProxy.ViewId.mtnv_tv_bottom_item);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setOnItemClickListener(OnItemClickListener<UGCCategoryDTO.FirstCategoryDTO> listener) {
        this.itemClickListener = listener;
    }
}
