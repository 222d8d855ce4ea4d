/*
 * Shows the accounts held in the shared find-password ViewModel as a list. When one is tapped, it
 * stores that account's ticket and asks the host to move to the next step. onViewCreated reads the
 * AccInfo list through EPassportFindPasswordActivity.getAccInfo and hands it to InfoAdapter, with
 * selectAccount as the click callback. InfoAdapter binds each account's login plus its extra rows,
 * and AccountViewHolder keeps the views each row needs. The host is reached through
 * OnStepCallBack, captured in onAttach only when the host implements it, and page tracking uses
 * the launch type read in onCreate.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.model.AccountExData;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.widgets.AdditionalInformationText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.model.AccInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号列表展示
 */
public class EPassportAccountInfoListFragment extends BaseFragment {

    /**
     * Set only when the host context implements OnStepCallBack; otherwise it stays null.
     */
    private OnStepCallBack stepCallBack;
    private RecyclerView recyclerView;
    /**
     * Stays 2 when the fragment was created without arguments; newInstance always supplies the
     * "launch_type" argument that onCreate reads back.
     */
    private int launchType = 2;
    private InfoAdapter adapter;

    /**
     * setAccountTicket writes the ticket into the activity-scoped ViewModel's token slot, which
     * getResetTicket later returns to the reset-password step. onStepStart then advances
     * EPassportFindPasswordActivity, which in the launch-type-2 flow moves from index 1 to the
     * reset fragment at index 2.
     */
    private void selectAccount(AccInfo.Account account) {
        EPassportFindPasswordActivity.setAccountTicket(getActivity(), account.ticket);
        stepCallBack.onStepStart();
    }

    /**
     * The launch type travels in the arguments bundle, so onCreate can read it back under the same
     * "launch_type" key.
     */
    public static EPassportAccountInfoListFragment newInstance(int launchType) {
        EPassportAccountInfoListFragment fragment = new EPassportAccountInfoListFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_info_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            stepCallBack = (OnStepCallBack) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 2);
        }
        // Automatic page tracking is turned off so that only the manual calls report this page;
        // the same getPageId(launchType, 1) value is used in onStart and onStop so their start and
        // end pair up.
        StatUtil.disableAutoPageTracking(FindPasswordConst.getPageId(launchType, 1));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so coming back to this page records a new start, matched by
        // trackPageEnd in onStop.
        StatUtil.trackPageStartWithoutParams(FindPasswordConst.getPageId(launchType, 1),
                FindPasswordConst.getEventCode(launchType, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(FindPasswordConst.getPageId(launchType, 1),
                FindPasswordConst.getEventCode(launchType, 1));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.info_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getAccInfo returns whatever AccInfo the activity's shared ForgotViewModel holds, so an
        // earlier step must have stored it with setAccInfo. The method reference sends a tap on
        // any row to selectAccount.
        adapter = new InfoAdapter(EPassportFindPasswordActivity.getAccInfo(getActivity()).getList(), this::selectAccount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds one row per account; the list may be null, in which case getItemCount reports zero
     * rows.
     */
    private static class InfoAdapter extends RecyclerView.Adapter<AccountViewHolder> {
        private List<AccInfo.Account> accounts;

        private final OnItemClickListener clickListener;

        InfoAdapter(List<AccInfo.Account> list, OnItemClickListener listener) {
            accounts = list;
            clickListener = listener;
        }

        /**
         * With a null listener, taps are ignored.
         */
        private void dispatchClick(AccInfo.Account account, View view) {
            if (clickListener != null) {
                clickListener.onItemClick(account);
            }
        }

        /**
         * Extra rows are built in a fixed order: merchant name, then last login time, then any
         * server-supplied exData. Empty name or time strings are left out. When nothing is
         * collected, the divider and the extra-info view are hidden.
         */
        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            AccInfo.Account account = accounts.get(position);
            holder.accountText.setText(account.login);
            List<AccountExData> obj = new ArrayList<>();
            if (!TextUtils.isEmpty(account.name)) {
                obj.add(new AccountExData(EpassportTextUtils.translate("ep_sdk_merchant_name", "商户名称")
                        , account.name));
            }
            if (!TextUtils.isEmpty(account.lastLoginTime)) {
                obj.add(new AccountExData(EpassportTextUtils.translate("ep_sdk_last_login", "上次登录")
                        , account.lastLoginTime));
            }
            if (account.exData != null) {
                obj.addAll(account.exData);
            }

            if (obj.size() > 0) {
                holder.extraInfo.setExtData(obj);
                holder.extraInfo.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.extraInfo.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled row view reports the account
            // it shows now, not the one it showed before.
            holder.itemView.setOnClickListener(v -> {
                dispatchClick(account, v);
            });
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AccountViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.epassport_item_account_info, parent, false)
            );
        }

        /**
         * Replaces the whole list and redraws every row, since no finer change notification is
         * sent.
         */
        void updateAccounts(List<AccInfo.Account> accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list yields 0 rows instead of throwing.
            return accounts != null ? accounts.size() : 0;
        }
    }

    private interface OnItemClickListener {
        void onItemClick(AccInfo.Account account);
    }

    /**
     * Looks up the row's views by id once per inflated row, so binding does not search the view
     * tree again.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView accountText;
        AdditionalInformationText extraInfo;
        View divider;

        AccountViewHolder(View itemView) {
            super(itemView);
            accountText = itemView.findViewById(R.id.account_tv);
            extraInfo = itemView.findViewById(R.id.additional_information_text);
            divider = itemView.findViewById(R.id.line);
        }
    }
}
