/*
 * Lists selectable accounts, each showing the enterprise name and either "name account" or the
 * account alone. A tap on the whole row or on the select icon goes through OnMultiClickListener's
 * onSingleClick to one OnRecyclerViewItemClickListener, along with the account and its position.
 * addAccounts only appends to the adapter's own list, so the caller has to notify the adapter
 * afterwards for new rows to appear.
 */
package com.meituan.ssologin.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.SelectAccountInfo;
import com.meituan.ssologin.utils.OnMultiClickListener;
import com.meituan.ssologin.view.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountAdapter extends RecyclerView.Adapter<SelectAccountAdapter.ViewHolder> {

    private List<SelectAccountInfo> accounts;

    /**
     * Optional; while it is null, both row and icon taps are ignored.
     */
    private OnRecyclerViewItemClickListener clickListener;

    public SelectAccountAdapter(){
        accounts = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The row listener looks the account up at click time, using the position captured when
        // the row was bound.
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if(clickListener != null){
                    //回调
                    clickListener.onItemClick(view, accounts.get(position), position);
                }
            }
        });
        // Binds the text and the select icon's own click handler for the same account and
        // position.
        holder.bind(accounts.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_account_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView corpNameText;
        TextView infoText;
        ImageView selectIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            corpNameText = itemView.findViewById(R.id.mCorpMame);
            infoText = itemView.findViewById(R.id.mInfoText);
            selectIcon = itemView.findViewById(R.id.mSelectIcon);
        }

        /**
         * A null item leaves the row's text and icon handler untouched.
         */
        public void bind(final SelectAccountInfo item, final int index) {
            if(item != null){
                corpNameText.setText(item.getEntName());
                // With an empty name only the account is shown; otherwise name and account are
                // joined by one space.
                if (TextUtils.isEmpty(item.getName())) {
                    infoText.setText(item.getAccount());
                }else {
                    infoText.setText(item.getName() + " " + item.getAccount());
                }
                // The icon has its own handler, so a tap on it reports the same callback as the
                // row, with the item captured at bind time.
                selectIcon.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        if(clickListener != null){
                            clickListener.onItemClick(view, item, index);
                        }
                    }
                });

            }
        }
    }

    /**
     * Appends after any existing accounts without clearing or notifying.
     */
    public void addAccounts(List<SelectAccountInfo> list){
        accounts.addAll(list);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }
}
