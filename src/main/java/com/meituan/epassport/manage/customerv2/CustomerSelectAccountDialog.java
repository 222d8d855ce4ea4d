/*
 * Shows a bottom-anchored, full-width dialog at 60% of screen height that lists accounts through
 * CustomerSelectAccountAdapter, and reports the chosen account to an OnActionClickListener on
 * confirm. Callers set the list, with setAccounts or with selectAccount to preselect one, before
 * the first show. onCreate runs on that first show, and it is where the list is handed to the
 * adapter. Confirming with nothing selected shows a toast and keeps the dialog open; cancel
 * dismisses it.
 */
package com.meituan.epassport.manage.customerv2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

import java.util.List;

public class CustomerSelectAccountDialog extends Dialog {

    private TextView confirmButton;
    private TextView cancelButton;

    private RecyclerView recyclerView;
    private CustomerSelectAccountAdapter adapter;

    private View contentView;
    private List<CustomerAccountInfo.AccountInfo> accounts;

    /**
     * Kept as an Activity because the empty-selection toast needs one.
     */
    private Activity activity;

    private CustomerSelectAccountDialog.OnActionClickListener listener;

    public interface OnActionClickListener {
        void onActionClick(CustomerAccountInfo.AccountInfo selectedAccount);
    }

    public CustomerSelectAccountDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter receives the list held at onCreate; later setAccounts or updateAccounts
        // calls replace only this dialog's field, not the adapter's list.
        adapter = new CustomerSelectAccountAdapter(getContext(), accounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View contentView) {
        confirmButton = contentView.findViewById(R.id.confirm_btn);
        cancelButton = contentView.findViewById(R.id.cancel_btn);
        // The confirm and cancel listeners are bound here, before the adapter exists;
        // onConfirmClick uses adapter, which initRecyclerView sets right after this.
        recyclerView = contentView.findViewById(R.id.recycle_view);
        bindClickListeners();
    }

    private void onConfirmClick(View view) {
        CustomerAccountInfo.AccountInfo account = adapter.getSelectedAccount();
        if (account == null) {
            ToastUtil.showToastWithView(this.activity, "请选择要修改的账号", contentView);
            //操作失败
            return;
        }

        // Neither branch dismisses the dialog; without a listener the selection is simply dropped.
        if (listener != null) {
            listener.onActionClick(account);
        }
    }

    /**
     * 重新设置对话框大小，使其在屏幕内合适显示
     */
    private void adjustWindowSize() {
        Window window = this.getWindow();
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, a 1080 by 2340 pixel display gives a window 1080 wide and 1404 high, since
        // 2340 * 0.6 = 1404 after the int cast.
        p.width = dm.widthPixels;
        p.height = (int) (dm.heightPixels * 0.6);
        window.setAttributes(p);

        // 对话框处于最底部
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * 关闭对话框
     */
    public void closeDialog() {
        // The isShowing checks make repeat calls to closeDialog and showDialog no-ops.
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void selectAccount(List<CustomerAccountInfo.AccountInfo> list, int currentSelected) {
        // Only sets the flag on the chosen item; other items keep their flags, and an index
        // outside the list throws before anything is stored.
        CustomerAccountInfo.AccountInfo currentAccount = list.get(currentSelected);
        currentAccount.setSelect(true);
        setAccounts(list);
    }


    /**
     * 显示对话框
     */
    public void showDialog() {
        if (!this.isShowing()) {
            this.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = LayoutInflater.from(getContext()).inflate(R.layout.customer_find_account_list_dialog_layout, null);

        setContentView(contentView);

        initViews(contentView);
        initRecyclerView(contentView);
        adjustWindowSize();
    }

    private void onCancelClick(View view) {
        closeDialog();
    }

    public void setAccounts(List<CustomerAccountInfo.AccountInfo> accountInfoList) {
        this.accounts = accountInfoList;
    }

    public void updateAccounts(List<CustomerAccountInfo.AccountInfo> accounts) {
        setAccounts(accounts);
    }

    public void setOnActionClickListener(CustomerSelectAccountDialog.OnActionClickListener listener) {
        this.listener = listener;
    }
}
