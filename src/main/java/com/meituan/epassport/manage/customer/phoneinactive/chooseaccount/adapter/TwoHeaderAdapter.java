/*
 * Single-choice list of two groups, each under its own header, laid out as: first header at
 * position 0, the first group's accounts, the second header, then the second group's accounts.
 * Selection uses one combined index across both groups: 0 to n1-1 for the first group, then n1 to
 * n1+n2-1 for the second. onBindViewHolder writes this index into each row's tag, and the click
 * listener stores it as selectedPosition. getSelectedAccount maps the combined index back to the
 * right list and offset.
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

public class TwoHeaderAdapter extends AbstractAccountInfoAdapter<ChooseAcctViewHolder> {

    private static final int TYPE_FIRST_HEADER = 1;
    private static final int TYPE_SECOND_HEADER = 2;
    private static final int TYPE_FIRST_ITEM = 3;
    private static final int TYPE_SECOND_ITEM = 4;

    /**
     * Combined index over firstAccounts followed by secondAccounts; -1 means nothing is chosen.
     */
    private int selectedPosition = -1;

    private final List<CustomerAccountInfo.AccountInfo> firstAccounts = new ArrayList<>();
    private final List<CustomerAccountInfo.AccountInfo> secondAccounts = new ArrayList<>();

    private String firstHeader;
    private String secondHeader;

    public TwoHeaderAdapter(List<CustomerAccountInfo.AccountInfo> firstAccounts,
                            List<CustomerAccountInfo.AccountInfo> secondAccounts,
                            String firstHeader,
                            String secondHeader) {
        this.firstAccounts.addAll(firstAccounts);
        this.secondAccounts.addAll(secondAccounts);
        this.firstHeader = firstHeader;
        this.secondHeader = secondHeader;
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
        // For example, with n1 = 2 and n2 = 3, index 1 is the second first-group account and index
        // 3 is secondAccounts[1].
        if (selectedPosition >= 0 && selectedPosition < firstAccounts.size()) {
            return firstAccounts.get(selectedPosition);
        } else if (
                selectedPosition >= firstAccounts.size()
                && selectedPosition < firstAccounts.size() + secondAccounts.size()) {
            return secondAccounts.get(selectedPosition - firstAccounts.size());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseAcctViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Both header types share one layout, so each header's text is set on bind rather than at
        // creation.
        if (viewType == TYPE_FIRST_HEADER) {
            ((TextView) holder.itemView.findViewById(R.id.header)).setText(firstHeader);
        } else if (viewType == TYPE_SECOND_HEADER) {
            ((TextView) holder.itemView.findViewById(R.id.header)).setText(secondHeader);
        } else if (viewType == TYPE_FIRST_ITEM) {
            // A single header precedes the first group, so position 1 maps to combined index 0.
            int idx = position - 1;
            holder.itemView.findViewById(R.id.select_icon).setSelected(idx == selectedPosition);
            ((TextView) holder.itemView.findViewById(R.id.name))
                    .setText(firstAccounts.get(idx).getCustomerName());
            holder.itemView.setTag(idx);
        } else if (viewType == TYPE_SECOND_ITEM) {
            // Two headers precede the second group, which makes position - 2 the combined index.
            // Subtracting n1 then gives the index within secondAccounts. With n1 = 2, position 4
            // gives combined 2, which is secondAccounts[0].
            int idx = position - 2;
            holder.itemView.findViewById(R.id.select_icon).setSelected(idx == selectedPosition);
            ((TextView) holder.itemView.findViewById(R.id.name))
                    .setText(secondAccounts.get(idx - firstAccounts.size()).getCustomerName());
            holder.itemView.setTag(idx);
        }
    }

    @NonNull
    @Override
    public ChooseAcctViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only account rows get the click listener, so tapping a header never changes the
        // selection.
        if (viewType == TYPE_FIRST_HEADER || viewType == TYPE_SECOND_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.customer_account_list_dialog_header, parent, false);
            return new ChooseAcctViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.customer_account_list_dialog_item, parent, false);
            view.setOnClickListener(this::onItemClick);
            return new ChooseAcctViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra items for the two headers; for example, n1 = 2 and n2 = 3 gives 7 rows.
        return firstAccounts.size() + secondAccounts.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The second header sits right after the first group. With n1 = 2 it is at position 3,
        // positions 1 and 2 are first-group rows, and positions 4 onward are second-group rows.
        int firstListEndIdx = firstAccounts.size() + 1;
        if (position == 0) {
            return TYPE_FIRST_HEADER;
        } else if (position == firstListEndIdx) {
            return TYPE_SECOND_HEADER;
        } else if (position < firstListEndIdx) {
            return TYPE_FIRST_ITEM;
        } else {
            return TYPE_SECOND_ITEM;
        }
    }
}
