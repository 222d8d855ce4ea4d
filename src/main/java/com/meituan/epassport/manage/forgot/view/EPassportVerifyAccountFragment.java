/*
 * Runs the first step of password recovery by account. It collects a merchant account name, stores
 * it on the hosting EPassportFindPasswordActivity and asks EPassportVerifyAccountPresenter to send
 * an SMS code for it. The presenter answers through the VerifyAccountContract.View methods, and a
 * successful send calls the host's OnStepCallBack.onStepStart to move the flow on. The stored
 * login name is what EPassportVerifySmsForAccountFragment later reads back with getLoginName. Page
 * tracking uses FindPasswordConst ids built from launchType with index 0; onStart begins it and
 * onStop ends it.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.InputClearText;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.VerifyAccountContract;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifyAccountPresenter;

public class EPassportVerifyAccountFragment extends BaseFragment implements VerifyAccountContract.View {

    private Button nextButton;
    private InputClearText accountInput;
    private EPassportVerifyAccountPresenter presenter;
    private OnStepCallBack stepCallBack;
    /**
     * Defaults to 1, the same fallback onCreate uses when the "launch_type" argument is absent.
     */
    private int launchType = 1;

    public EPassportVerifyAccountFragment() {
    }

    /**
     * Puts launchType in the argument bundle rather than a field, because the system recreates
     * fragments through the empty constructor and only the arguments come back.
     */
    public static EPassportVerifyAccountFragment newInstance(int launchType) {
        EPassportVerifyAccountFragment fragment = new EPassportVerifyAccountFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host is used as a step callback only when it implements OnStepCallBack; otherwise
     * stepCallBack stays null and onSendSmsSuccess does nothing.
     */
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
        if (getArguments()!=null){
            launchType = getArguments().getInt("launch_type", 1);
        }
        presenter = new EPassportVerifyAccountPresenter(this);
        // Automatic page tracking is turned off for this page id so that onStart and onStop can
        // report page start and end themselves with the same launchType-based ids.
        StatUtil.disableAutoPageTracking(FindPasswordConst.getPageId(launchType, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verfiy_account, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreate assigned the presenter.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void showSendSmsError(Throwable throwable) {
        handleError(throwable);
    }

    /**
     * This is the only place this fragment advances the flow, and only when the host implements
     * OnStepCallBack.
     */
    @Override
    public void onSendSmsSuccess() {
        if (stepCallBack != null) {
            stepCallBack.onStepStart();
        }
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }


    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStartWithoutParams(FindPasswordConst.getPageId(launchType, 0),FindPasswordConst.getEventCode(launchType, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(FindPasswordConst.getPageId(launchType, 0),FindPasswordConst.getEventCode(launchType, 0));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView userNameText = view.findViewById(R.id.tv_user_name);
        // Each label uses EpassportTextUtils.translate with a key and a string resource passed as
        // the fallback text.
        userNameText.setText(EpassportTextUtils.translate("ep_sdk_merchant_account", StringUtils.getAppString(R.string.epassport_pretty_user_name)));
        accountInput = view.findViewById(R.id.account_ict);
        accountInput.setHint(EpassportTextUtils.translate("ep_sdk_please_enter_merchant_account", StringUtils.getAppString(R.string.epassport_please_input_bus_acc)));
        nextButton = view.findViewById(R.id.commit_btn);
        nextButton.setText(EpassportTextUtils.translate("ep_sdk_next_step", StringUtils.getAppString(R.string.epassport_next_step)));
        nextButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        nextButton.setOnClickListener(v -> onNextClick(v));
        // Binds the next button's state to the account input; onNextClick still checks for empty
        // text on its own.
        StateObservable.create()
            .addObservable(accountInput)
            .bindView(nextButton);
    }

    /**
     * TextUtils.isEmpty rejects only null or "", so an account of just spaces gets through. A
     * valid account is saved on the activity before sendSmsCode, which keeps it readable by later
     * steps even if the request fails.
     */
    private void onNextClick(View v) {
        String account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_please_enter_merchant_account", getString(R.string.epassport_please_input_bus_acc)));
            return;
        }
        EPassportFindPasswordActivity.setLoginName(getActivity(), account);
        presenter.sendSmsCode(account);
    }
}
