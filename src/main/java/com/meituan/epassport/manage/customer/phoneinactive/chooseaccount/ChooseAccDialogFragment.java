/*
 * Shows a dialog that lists the customer accounts passed in as arguments, lets the user pick one,
 * and hands it to a callback on confirm. newInstance stores the data in the argument bundle.
 * onViewCreated then calls setupList, which splits the accounts by bizLine and picks one of three
 * adapters depending on which groups are present. The adapter tracks the selection. On confirm the
 * dialog asks the adapter for the selected account, passes it to the callback set through
 * setCallback, and dismisses. A layout listener on the list keeps it no taller than a fixed share
 * of the screen.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.AbstractAccountInfoAdapter;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.NoHeaderAdapter;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.OneHeaderAdapter;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.TwoHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseAccDialogFragment extends DialogFragment {

    private static final String DATA_KEY = "data";

    /**
     * Stays null when setupList returns early because the arguments, the data or the account list
     * are missing or empty. onConfirmClicked treats a null adapter as no selection.
     */
    private AbstractAccountInfoAdapter<ChooseAcctViewHolder> adapter;

    /**
     * Must be set through setCallback before the user confirms a selection, because
     * onConfirmClicked calls it directly.
     */
    private ChooseAccCallback callback;

    public ChooseAccDialogFragment() {
    }

    /**
     * Putting the data in the argument bundle rather than a field lets it survive when the system
     * recreates the fragment. The info is stored as a Serializable under DATA_KEY, and setupList
     * reads it back under the same key.
     */
    public static ChooseAccDialogFragment newInstance(CustomerAccountInfo info) {
        ChooseAccDialogFragment result = new ChooseAccDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_KEY, info);
        result.setArguments(bundle);
        return result;
    }

    private void setupList(View view) {
        // Each early return leaves adapter null and the list empty, and no layout listener is
        // attached.
        if (getArguments() == null) {
            return;
        }
        CustomerAccountInfo info = (CustomerAccountInfo) (getArguments().getSerializable(DATA_KEY));
        if (info == null) {
            return;
        }

        List<CustomerAccountInfo.AccountInfo> accounts = info.getCustomerAcctInfos();
        if (accounts == null || accounts.size() == 0) {
            return;
        }

        List<CustomerAccountInfo.AccountInfo> canAccounts = new ArrayList<>();
        List<CustomerAccountInfo.AccountInfo> zongAccounts = new ArrayList<>();
        List<CustomerAccountInfo.AccountInfo> noBizLineAccounts = new ArrayList<>();
        // bizLine "1" goes to the first group and "2" to the second. Any other value, including
        // null (TextUtils.equals handles null), goes to the no-business-line group.
        for (CustomerAccountInfo.AccountInfo accInfo: accounts) {
            String bizLine = accInfo.getBizLine();
            if (TextUtils.equals(bizLine, "1")) {
                // 餐账号
                canAccounts.add(accInfo);
            } else if (TextUtils.equals(bizLine, "2")) {
                // 综账号
                zongAccounts.add(accInfo);
            } else {
                // 无业务线账号
                noBizLineAccounts.add(accInfo);
            }
        }
        // If even one account has no known bizLine, only those accounts are listed, flat and
        // without headers, and the other groups are not shown. For example, two "1" accounts plus
        // one account with an empty bizLine gives a one-row list.
        if (noBizLineAccounts.size() != 0) {
            // 无业务线账号
            adapter = new NoHeaderAdapter(noBizLineAccounts);
        } else if (canAccounts.size() > 0 && zongAccounts.size() == 0) {
            // 只有餐账号
            adapter = new OneHeaderAdapter(canAccounts, getString(R.string.customer_account_can));
        } else if (canAccounts.size() == 0 && zongAccounts.size() > 0) {
            // 只有综账号
            adapter = new OneHeaderAdapter(zongAccounts, getString(R.string.customer_account_zong));
        } else {
            // 也有餐账户，也有综账户
            adapter = new TwoHeaderAdapter(canAccounts, zongAccounts,
                    getString(R.string.customer_account_can),
                    getString(R.string.customer_account_zong));
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Added only after an adapter is set, so a dialog with no data never runs the height cap.
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    private final View.OnLayoutChangeListener layoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                onLayoutChanged(v, left, top, right, bottom,
                        oldLeft, oldTop, oldRight, oldBottom);
            };

    // Caps the list height at 60% of the screen height
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // For example, a 2000 px tall screen gives a cap of 1200 px; the cast truncates fractions.
        // Once the height is set to the cap, the next layout pass sees height equal to the cap and
        // changes nothing, so the listener does not loop.
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
        if (v.getHeight() > maxHeight) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = maxHeight;
            v.setLayoutParams(layoutParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_account_list_dialog_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.btn_confirm).setBackgroundColor(
                BizThemeManager.theme.getThemeColor());
    }

    private void onConfirmClicked(View view) {
        // A null adapter and a list with nothing tapped both end in the alert toast instead of the
        // callback.
        CustomerAccountInfo.AccountInfo account = adapter == null ? null : adapter.getSelectedAccount();
        if (account != null) {
            callback.onAccountChosen(account);
            // Uses the state-loss variant so dismissing does not throw if the host has already
            // saved its state.
            dismissAllowingStateLoss();
        } else {
            Toast.makeText(getContext(),
                    getString(R.string.customer_select_one_customer_alert),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onCancelClicked(View view) {
        dismissAllowingStateLoss();
    }

    public void setCallback(ChooseAccCallback callback) {
        this.callback = callback;
    }
}
