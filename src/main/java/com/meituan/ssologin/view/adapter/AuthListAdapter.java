/*
 * Shows AuthFactor entries as rows with a name and an icon loaded through Glide, and reports row
 * taps to an optional listener along with the tapped factor. The adapter keeps its own list:
 * setItems copies the given entries into it and redraws every row, so later changes to the
 * caller's list have no effect.
 */
package com.meituan.ssologin.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.AuthFactor;

import java.util.ArrayList;
import java.util.List;

public class AuthListAdapter extends RecyclerView.Adapter<AuthListAdapter.ViewHolder> {

    private List<AuthFactor> items;

    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private onItemClickListener itemClickListener;
    Context context;

    public AuthListAdapter(Context context) {
        items = new ArrayList<>();
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate( R.layout.auth_list_new_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        AuthFactor factor = items.get(position);

        holder.nameText.setText(factor.getName());

        // The placeholder drawable stays visible until the icon has loaded.
        Glide.with(context).load(factor.getIcon()).placeholder(R.drawable.auth_icon).into(holder.iconView);

        // The listener keeps the position captured at bind time; the bounds check turns a position
        // made stale by a shrinking setItems into a no-op instead of an exception.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    if(position>=0&&position<items.size()){
                        AuthFactor factor = items.get(position);
                        itemClickListener.onItemClick(position,factor);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies entries instead of keeping the caller's list, then redraws all rows.
     */
    public void setItems(List<AuthFactor>  items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView iconView;
        View contentContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.auth_type_name);
            iconView = itemView.findViewById(R.id.auth_type_icon);
            contentContainer = itemView.findViewById(R.id.content_container);

        }
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Receives the position and the AuthFactor at that position when a row's content container is
     * tapped.
     */
    public interface onItemClickListener{
        void onItemClick(int position, AuthFactor factor);
    }
}
