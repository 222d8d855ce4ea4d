/*
 * Shows accounts in a RecyclerView as rows with a login, an optional phone and a select toggle,
 * with one selection at a time. The selection is stored as the select flag on the AccountInfo
 * objects themselves, which are shared with whoever passed in the list. selectedPosition is
 * derived from those flags only while rows are bound. Clicking a row or its toggle clears all
 * flags, sets the clicked one and calls notifyDataSetChanged; the rebind that follows updates
 * selectedPosition and the toggles.
 */
package com.meituan.epassport.manage.customerv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

import java.util.List;

public class CustomerSelectAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CustomerAccountInfo.AccountInfo> accounts;
    /**
     * -1 means nothing is selected. Binding an unselected row never resets it, so it changes only
     * when a selected row is bound or clearSelection runs.
     */
    private int selectedPosition = -1;

    static class CustomerSelectAccountViewHolder extends RecyclerView.ViewHolder {

        TextView accountNameView;
        TextView accountPhoneView;
        ImageView selectView;

        public CustomerSelectAccountViewHolder(@NonNull View itemView) {
            super(itemView);
            accountNameView = itemView.findViewById(R.id.account_name);
            accountPhoneView = itemView.findViewById(R.id.account_phone);
            selectView = itemView.findViewById(R.id.account_select);
        }
    }

    public CustomerSelectAccountAdapter(Context context, List<CustomerAccountInfo.AccountInfo> data) {
        this.context = context;
        this.accounts = data;
    }

    private void onItemClick(int pos, View view) {
        selectAccount(pos);
        notifyDataSetChanged();
    }

    private void onSelectClick(int pos, View view) {
        selectAccount(pos);
        notifyDataSetChanged();
    }

    /**
     * Clears every item's flag before setting the new one. selectedPosition itself is
     * updated later, when the rebind triggered by notifyDataSetChanged reaches the selected row.
     */
    private void selectAccount(int pos) {
        // Clearing first keeps at most one flag true. A pos outside the list makes get throw after
        // all flags are already false.
        for (CustomerAccountInfo.AccountInfo account : accounts) {
            account.setSelect(false);
        }

        accounts.get(pos).setSelect(true);
    }

    /**
     * Depends on a bind having run since the last selection change; for example, a row preselected
     * through its flag counts only once that row has been bound.
     */
    public CustomerAccountInfo.AccountInfo getSelectedAccount() {
        if (selectedPosition < 0) {
            return null;
        }

        return accounts.get(selectedPosition);
    }

    public void clearSelection() {
        if (accounts != null) {
            for (CustomerAccountInfo.AccountInfo account : accounts) {
                account.setSelect(false);
            }
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Positions beyond the list leave the holder untouched.
        if (accounts != null && accounts.size() > position) {
            /**
             * 实体数据
             */
            CustomerAccountInfo.AccountInfo item = accounts.get(position);

            /**
             * ViewHolder对应View持有者
             */
            CustomerSelectAccountViewHolder viewHolder = (CustomerSelectAccountViewHolder) holder;
            viewHolder.accountNameView.setText(item.getLogin());
            // A null or empty phone hides the phone view; otherwise the view is shown again, which
            // matters because holders are recycled.
            if (TextUtils.isEmpty(item.getPhone())) {
                viewHolder.accountPhoneView.setVisibility(View.GONE);
            } else {
                viewHolder.accountPhoneView.setText(item.getPhone());
                viewHolder.accountPhoneView.setVisibility(View.VISIBLE);
            }


            // The lambdas capture this bind's position. notifyDataSetChanged rebinds every row,
            // which refreshes the captured positions after each change.
            viewHolder.itemView.setOnClickListener(view -> onItemClick(position, view));
            viewHolder.selectView.setOnClickListener(view -> onSelectClick(position, view));

            if (item.isSelect()) {
                viewHolder.selectView.setSelected(true);
                selectedPosition = position;
            } else {
                viewHolder.selectView.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomerSelectAccountViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.customer_find_account_list_dialog_item, parent, false));
    }
}
