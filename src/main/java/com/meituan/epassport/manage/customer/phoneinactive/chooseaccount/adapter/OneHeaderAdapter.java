/*
 * Single-choice account list with one header row at position 0. Account rows sit at adapter
 * positions 1 to n, so each is shifted down by one to index the copied list. That shifted index,
 * not the adapter position, goes into the row tag and selectedPosition. Clicking and
 * getSelectedAccount work as in the flat adapter, but on these shifted indices.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.ChooseAcctViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OneHeaderAdapter extends AbstractAccountInfoAdapter<ChooseAcctViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Index into accounts, not an adapter position; -1 means nothing is chosen.
     */
    private int selectedPosition = -1;

    private final List<CustomerAccountInfo.AccountInfo> accounts = new ArrayList<>();
    private final String headerText;

    public OneHeaderAdapter(List<CustomerAccountInfo.AccountInfo> accounts, String headerText) {
        this.accounts.addAll(accounts);
        this.headerText = headerText;
    }

    private void onItemClick(View view) {
        int position = (int) view.getTag();
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    @Nullable
    public CustomerAccountInfo.AccountInfo getSelectedAccount() {
        // Because selectedPosition already excludes the header, it indexes accounts directly.
        if (selectedPosition >= 0 && selectedPosition < accounts.size()) {
            return accounts.get(selectedPosition);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseAcctViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Header rows need no binding, since their text is fixed when the view is created.
        if (viewType == TYPE_ITEM) {
            // For example, with three accounts the item count is 4, and adapter position 3 gives
            // idx 2, the last account.
            int idx = position - 1;
            holder.itemView.findViewById(R.id.select_icon)
                    .setSelected(idx == selectedPosition);
            ((TextView) holder.itemView.findViewById(R.id.name))
                    .setText(accounts.get(idx).getCustomerName());
            holder.itemView.setTag(idx);
        }
    }

    @NonNull
    @Override
    public ChooseAcctViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.customer_account_list_dialog_header, parent, false);
            ((TextView) view.findViewById(R.id.header)).setText(headerText);
            return new ChooseAcctViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.customer_account_list_dialog_item, parent, false);
            // Only account rows get the click listener, so tapping the header never changes the
            // selection.
            view.setOnClickListener(this::onItemClick);
            return new ChooseAcctViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header row at position 0.
        return accounts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }
}
