/*
 * Shows accounts in a RecyclerView with at most one selected row. A tap records the row's
 * position, tells the ItemOnClickListener, and rebinds every row so only the selected row shows
 * its check icon. Accounts flagged isSubmit have their texts dimmed and cannot be selected;
 * tapping one shows a toast instead.
 */
package com.meituan.epassport.manage.customer.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given, not copied, so the caller's changes show after a notify call.
     */
    private List<CustomerAccountInfo.AccountInfo> accountList;

    /**
     * -1 means no row is selected; clearSelection sets it back.
     */
    private int selectedPosition = -1;

    private Context context;

    public AccountListAdapter(Activity activity, List<CustomerAccountInfo.AccountInfo> accountList) {
        this.context = activity;
        this.accountList = accountList;
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout root;

        TextView title;

        TextView phoneNumber;

        ImageView selectIcon;

        TextView bindPhoneTitle;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.custom_item);

            title = itemView.findViewById(R.id.item_title);

            phoneNumber = itemView.findViewById(R.id.phone_number);

            selectIcon = itemView.findViewById(R.id.select_icon);

            bindPhoneTitle = itemView.findViewById(R.id.bind_phone_title);
        }
    }

    private ItemOnClickListener listener;

    private void onItemClick(AccountViewHolder holder, View v) {
        // NO_POSITION comes when the holder's row was removed or layout is pending; such a tap is
        // ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Rows with a pending submission can't be selected; the toast tells the user a change is
        // awaiting review.
        if (accountList.get(position) != null && accountList.get(position).isSubmit()) {
            ToastUtil.showToast(context, "该账号有待审核的变更申请，请勿重复提交");
            return;
        }
        selectedPosition = position;
        if (listener != null) {
            listener.onAccountSelected(accountList.get(position));
        }
        // The icon is set at once, but notifyDataSetChanged then rebinds all rows and
        // onBindViewHolder sets the final icon state from selectedPosition.
        holder.selectIcon.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    private void applyTextState(TextView view, boolean isEnabled) {
        // Keeps the view's RGB and replaces only alpha: 255 when enabled, 100 when disabled.
        // Example: 0xFF333333 disabled becomes 0x64333333, and enabling it again gives 0xFF333333,
        // because the current color is read each time.
        int colors = view.getCurrentTextColor();
        int r = Color.red(colors);
        int g = Color.green(colors);
        int b = Color.blue(colors);
        if (isEnabled) {
            view.setTextColor(Color.argb(255, r, g, b));
        } else {
            view.setTextColor(Color.argb(100, r, g, b));
        }
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list are left unbound.
        if (accountList == null || accountList.size() <= position) {
            return;
        }
        CustomerAccountInfo.AccountInfo accountInfo = accountList.get(position);
        AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
        accountViewHolder.title.setText(accountInfo.getLogin());
        accountViewHolder.phoneNumber.setText(accountInfo.getPhone());
        // An isSubmit row never looks selected, even if selectedPosition points at it.
        if (position == selectedPosition && !accountInfo.isSubmit()) {
            accountViewHolder.root.setSelected(true);
            accountViewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            accountViewHolder.root.setSelected(false);
            accountViewHolder.selectIcon.setVisibility(View.GONE);
        }
        // bindPhoneTitle is dimmed along with the other texts, though its text is not set here.
        applyTextState(accountViewHolder.title, !accountInfo.isSubmit());
        applyTextState(accountViewHolder.phoneNumber, !accountInfo.isSubmit());
        applyTextState(accountViewHolder.bindPhoneTitle, !accountInfo.isSubmit());

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_account_list_item, parent, false);
        AccountViewHolder accountViewHolder = new AccountViewHolder(view);
        // The listener is set once per holder; onItemClick reads the holder's current position, so
        // a recycled holder reports the row it now shows.
        accountViewHolder.itemView.setOnClickListener(v -> onItemClick(accountViewHolder, v));
        return accountViewHolder;
    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClickListener(ItemOnClickListener listener) {
        this.listener = listener;
    }

    public interface ItemOnClickListener {
        /**
         * 被点击资源列表监听
         * @param accountInfo 被点击资源实体类
         */
        void onAccountSelected(CustomerAccountInfo.AccountInfo accountInfo);
    }

}
