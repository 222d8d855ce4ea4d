/*
 * Shows a flat list of VerificationAdapterInfo entries in a RecyclerView as two kinds of row:
 * title rows, and content rows with a mode name and a hint. getItemViewType picks the kind from
 * each entry's item type, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder then fills the holder after checking its class. A click on a row hands that
 * row's entry to the listener set through setOnItemClickListener. The constructor keeps the given
 * list itself, so later changes to it show up once the adapter is notified.
 */
package com.meituan.epassport.manage.customerv2.verification.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customerv2.model.VerificationAdapterInfo;

import java.util.ArrayList;

public class VerificationAdapter extends RecyclerView.Adapter {
    private ArrayList<VerificationAdapterInfo> items;
    /**
     * View type codes. getItemViewType and onCreateViewHolder must compare against the same values
     * so that each type gets its own layout.
     */
    private static int itemTypeTitle = 1;
    private static int itemTypeContent = 2;
    public OnItemClickListener itemClickListener;

    public VerificationAdapter(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // Only item type 1 counts as a title. Every other value, such as 0 or an unknown code,
        // falls through to the content layout.
        if (items.get(position).getItemType() == itemTypeTitle) {
            return itemTypeTitle;
        }
        return itemTypeContent;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // This dispatches on the holder class rather than the view type. That works because
        // onCreateViewHolder makes a TitleHolder only for the title type.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleTv.setText(items.get(position).getFindCategoryModeName());
        } else {
            FindCategoryHolder viewHolder = (FindCategoryHolder) holder;
            viewHolder.modeTv.setText(items.get(position).getFindCategoryModeName());
            viewHolder.describeTv.setText(items.get(position).getFindCategoryHint());
        }
        // The click listener is attached at bind time. A listener set after rows are already bound
        // reaches those rows only when they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(items.get(position));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than the title code gets the content layout and a FindCategoryHolder.
        if (viewType == itemTypeTitle) {
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_find_account_verification_title_item, parent, false));
        } else {
            return new FindCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_find_account_verification_context_item, parent, false));
        }
    }

    /**
     * Set this before the list is shown, because onBindViewHolder reads the field when each row is
     * bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        private TextView titleTv;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_item_tv);
        }
    }

    public class FindCategoryHolder extends RecyclerView.ViewHolder {

        private TextView modeTv;
        private TextView describeTv;

        public FindCategoryHolder(@NonNull View itemView) {
            super(itemView);
            modeTv = (TextView) itemView.findViewById(R.id.verification_mode_tv);
            describeTv = (TextView) itemView.findViewById(R.id.describe_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(VerificationAdapterInfo info);
    }


}
