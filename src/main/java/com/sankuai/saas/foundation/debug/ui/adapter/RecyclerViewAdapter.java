/*
 * Feeds a bean list into a RecyclerView. Each bean reports its view type, the view manager builds
 * a holder for that type, and binding hands the holder its position and bean. The list is kept by
 * reference, so edits made to it elsewhere appear only after the adapter is notified.
 */
package com.sankuai.saas.foundation.debug.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private final List<IItemBean> beans;
    private final Context context;
    private final IAdapterViewManager viewManager;

    public RecyclerViewAdapter(
            Context context,IAdapterViewManager iAdapterViewManager, List<IItemBean> beans) {
        this.context = context;
        this.viewManager = iAdapterViewManager;
        this.beans = beans;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder,
            int position) {
        holder.bindViewHolder(position, beans.get(position));
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewManager.createViewHolder(context, parent, viewType);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is what onCreateViewHolder later receives, which ties each bean
        // to its holder class.
        return beans.get(position).getViewType();
    }
}
