/*
 * Shows saved login accounts in a bottom sheet where the user can pick one or delete one, and
 * reports each outcome through OnAccountSelectListener. The caller fills the list with addAccounts
 * and sets sizes with updateHeights before the sheet is shown. onCreateView then caps the list at
 * maxListHeight, and onActivityCreated applies peekHeight to the sheet's behaviour. Row and delete
 * clicks arrive from LoginAccountListAdapter, which is handed the accounts list, and their indexes
 * refer to that list.
 */
package com.sankuai.saas.biz.account.trantor.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.saas.biz.account.trantor.R;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.biz.account.trantor.ui.adapter.LoginAccountListAdapter;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.common.util.ui.ViewUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择历史账户弹出框
 *
 */
public final class HistoryAccountDialogFragment extends BottomSheetDialogFragment
        implements View.OnClickListener, LoginAccountListAdapter.OnAccountAdapterListener {

    /**
     * Sizes are in dp and go through dpToPx. Rows have one divider between neighbours, so n rows
     * take n*56 + (n-1)*1 dp.
     */
    private static final int ITEM_HEIGHT_DP = 56;

    /**
     * The header height is added only to peekHeight, so the collapsed sheet shows the header plus
     * minRows rows.
     */
    private static final int HEADER_HEIGHT_DP = 56;

    private static final int DIVIDER_HEIGHT_DP = 1;

    private final List<LoginAccount> accounts = new ArrayList<>();

    private LoginAccountListAdapter accountAdapter;

    private OnAccountSelectListener selectListener;

    /**
     * These pixel sizes come from addAccounts and updateHeights and stay 0 until those are called.
     */
    private int peekHeight;

    private int maxListHeight;

    private int listHeight;

    private View contentView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.biz_trantor_dialog_login_accounts, container, false);
        contentView.findViewById(R.id.close_btn).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.account_list);
        // The list is only shrunk, never grown, so short lists keep the layout height.
        // updateHeights must run first, because while maxListHeight is still 0 any non-empty list
        // would be clamped to zero height.
        if (listHeight > maxListHeight) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = maxListHeight;
            recyclerView.setLayoutParams(layoutParams);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        accountAdapter = new LoginAccountListAdapter(getContext(), accounts);
        recyclerView.setAdapter(accountAdapter);
        accountAdapter.setListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (contentView != null && contentView.getParent() != null) {
            // The inflated view's parent is the sheet container that carries the
            // BottomSheetBehavior. It exists only once the dialog has attached the content, and
            // the null check skips the peek height when it has not.
            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the ones started by the close button and by picking
        // an account.
        if (selectListener != null) {
            selectListener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            DialogUtils.dismissSupportDialogFragment(this);
        }
    }

    @Override
    public void onAccountClick(int index) {
        // Dismisses first, then passes the clicked account to the listener; nothing is reported
        // when no listener is set.
        DialogUtils.dismissSupportDialogFragment(this);
        if (selectListener != null) {
            LoginAccount account = accounts.get(index);
            selectListener.onAccountSelected(account);
        }
    }

    @Override
    public void onDeleteClick(int index) {
        // For a valid index the adapter removes the row and returns the removed account for the
        // listener. An out-of-range index is passed to Preconditions only in debug mode and is
        // otherwise ignored.
        if (index >= 0 && index < accounts.size()) {
            LoginAccount account = accountAdapter.removeAccount(index);
            if (selectListener != null) {
                selectListener.onAccountRemoved(account);
            }
        } else {
            if (SaContext.isDebugMode()) {
                Preconditions.checkElementIndex(index, accounts.size());
            }
        }
    }

    /**
     * Appends, and listHeight counts every account added so far, so repeated calls add up.
     * For example, 3 accounts give 3*56 + 2 = 170 dp.
     */
    public void addAccounts(@NonNull List<LoginAccount> collection) {
        accounts.addAll(collection);
        int size = accounts.size();
        listHeight = ViewUtils.dpToPx(size * ITEM_HEIGHT_DP + Math.max(0, size - 1) * DIVIDER_HEIGHT_DP);
    }

    public void setSelectListener(OnAccountSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void updateHeights(int minRows, int maxRows) {
        // With the login screen's updateHeights(2, 6), peek is 2*56 + 1 + 56 = 169 dp and the list
        // cap is 6*56 + 5 = 341 dp. Six accounts fit exactly, while seven need 398 dp and scroll
        // inside the cap.
        peekHeight = ViewUtils.dpToPx(minRows * ITEM_HEIGHT_DP + Math.max(0, minRows - 1) * DIVIDER_HEIGHT_DP + HEADER_HEIGHT_DP);
        maxListHeight = ViewUtils.dpToPx(maxRows * ITEM_HEIGHT_DP + Math.max(0, maxRows - 1) * DIVIDER_HEIGHT_DP);
    }

    /**
     * Host callbacks: onAccountRemoved receives the entry the adapter has just removed, and
     * onDismissed follows any dismissal.
     */
    interface OnAccountSelectListener {

        void onDismissed();

        void onAccountSelected(@NonNull LoginAccount account);

        void onAccountRemoved(@NonNull LoginAccount account);

    }
}
