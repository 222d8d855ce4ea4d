/*
 * Shows login accounts in a RecyclerView with a separator row between each pair of neighbouring
 * accounts, so even adapter positions are accounts and odd positions are separators. The
 * position-to-row rule is shared by getItemCount, getItemViewType, onCreateViewHolder,
 * onBindViewHolder and removeAccount, so a change to any of them must keep the other four in step.
 * Each account row puts its holder in a tag on its name and delete views. The one onClick handler
 * reads that tag, halves the row's layout position to get the account index, and passes it to the
 * registered listener. removeAccount takes an account index, not an adapter position, and reports
 * the account row and one separator as removed.
 */
package com.sankuai.saas.biz.account.trantor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.saas.biz.account.trantor.R;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;

import java.util.List;

public class LoginAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    private final LayoutInflater inflater;
    private final List<LoginAccount> accounts;

    private OnAccountAdapterListener listener;

    public LoginAccountListAdapter(Context context, @NonNull List<LoginAccount> accounts) {
        inflater = LayoutInflater.from(context);
        this.accounts = accounts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LoginAccountViewHolder(
                inflater.inflate(R.layout.biz_trantor_item_account, parent, false)
            );
        } else {
            return new SeparatorViewHolder(
                inflater.inflate(R.layout.biz_trantor_item_separator, parent, false)
            );
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only even positions are account rows, and separator rows have nothing to bind.
        if (position % 2 == 0) {
            int accountPosition = position / 2;
            LoginAccountViewHolder h = (LoginAccountViewHolder) holder;
            // The holder is stored under a tag key so onClick can find which row a tapped view
            // belongs to without keeping a separate index.
            h.accountNameView.setTag(R.id.biz_trantor_key_tag, holder);
            h.deleteButton.setTag(R.id.biz_trantor_key_tag, holder);

            LoginAccount account = accounts.get(accountPosition);
            h.accountNameView.setText(account.accountName);
            h.accountNameView.setOnClickListener(this);
            h.deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        int size = accounts.size();
        // With n accounts there are n - 1 separators. For example, 3 accounts give 3 + 2 = 5 rows.
        // Math.max keeps an empty list at 0 rows instead of -1.
        return size + Math.max(0, size - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an account and type 1 is a separator; onCreateViewHolder checks these same
        // values.
        return position % 2 == 0 ? 0 : 1;
    }

    public LoginAccount removeAccount(int position) {
        int accountsSize = accounts.size();
        int offset;
        // A single account has no separator, so only row 0 is removed.
        if (accountsSize == 1) {
            offset = 0;
        } else if (position == accountsSize - 1) {
            // The last account has no separator after it, so the separator before it is removed
            // along with it. For example, with 3 accounts and position 2, offset is 3, which
            // removes rows 3 and 4.
            offset = position * 2 - 1;
        } else {
            // Any other account takes the separator that follows it. For example, position 1
            // removes rows 2 and 3.
            offset = position * 2;
        }
        int itemCount = accountsSize == 1 ? 1 : 2;

        // The list is changed before the notify call so that getItemCount already gives the
        // smaller count when RecyclerView asks for it.
        LoginAccount account = accounts.remove(position);
        notifyItemRangeRemoved(offset, itemCount);
        return account;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        LoginAccountViewHolder holder = (LoginAccountViewHolder) v.getTag(
            R.id.biz_trantor_key_tag
        );
        if (viewId == R.id.account_name && listener != null) {
            // Halving the layout position turns an adapter row back into an account index, for
            // example row 4 into account 2.
            listener.onAccountClick(holder.getLayoutPosition() / 2);

        } else if (viewId == R.id.delete_btn && listener != null) {
            listener.onDeleteClick(holder.getLayoutPosition() / 2);
        }
    }

    public void setListener(OnAccountAdapterListener listener) {
        this.listener = listener;
    }

    private static class LoginAccountViewHolder extends RecyclerView.ViewHolder {
        private final TextView accountNameView;
        private final TextView deleteButton;

        private LoginAccountViewHolder(View itemView) {
            super(itemView);
            accountNameView = itemView.findViewById(R.id.account_name);
            deleteButton = itemView.findViewById(R.id.delete_btn);
        }
    }

    private static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        private SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnAccountAdapterListener {
        void onAccountClick(int position);

        void onDeleteClick(int position);
    }
}
