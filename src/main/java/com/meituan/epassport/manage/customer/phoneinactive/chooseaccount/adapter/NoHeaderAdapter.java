/*
 * Single-choice list of accounts with no header rows, so adapter positions map one to one onto the
 * copied account list. Each row's tag holds its position. The tag is set on bind and read back by
 * the click listener, which stores it as selectedPosition and redraws every row so only the chosen
 * row's icon shows as selected.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.ChooseAcctViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NoHeaderAdapter extends AbstractAccountInfoAdapter<ChooseAcctViewHolder> {

    /**
     * -1 means nothing is chosen yet; getSelectedAccount returns null until a row is tapped.
     */
    private int selectedPosition = -1;

    private final List<CustomerAccountInfo.AccountInfo> accounts = new ArrayList<>();

    public NoHeaderAdapter(List<CustomerAccountInfo.AccountInfo> canAccounts) {
        // Copies the given list, so later changes to the caller's list do not shift positions
        // here.
        accounts.addAll(canAccounts);
    }

    private void onItemClick(View view) {
        // The tag is the Integer boxed in onBindViewHolder, so rows are always bound before they
        // can be clicked.
        int position = (int) view.getTag();
        // Tapping the already selected row keeps it selected and skips the redraw; there is no way
        // to clear a selection.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public CustomerAccountInfo.AccountInfo getSelectedAccount() {
        if (selectedPosition >= 0 && selectedPosition < accounts.size()) {
            return accounts.get(selectedPosition);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseAcctViewHolder holder, int position) {
        holder.itemView.findViewById(R.id.select_icon).setSelected(position == selectedPosition);
        ((TextView) holder.itemView.findViewById(R.id.name))
                .setText(accounts.get(position).getCustomerName());
        // The tag is rewritten on every bind because recycled views move between positions.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public ChooseAcctViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.customer_account_list_dialog_item, parent, false);
        view.setOnClickListener(this::onItemClick);
        return new ChooseAcctViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
