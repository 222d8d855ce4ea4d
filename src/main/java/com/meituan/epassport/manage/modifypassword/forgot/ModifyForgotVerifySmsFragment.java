/*
 * First step of the forgot-password flow: it loads the account's business info on every resume,
 * shows the masked phone, sends an SMS code from a countdown button and verifies the entered code.
 * On success it stores area code, phone and code in the host's shared ViewModel, then calls
 * onStepStart so the host moves to the reset step. A "phone inactive" entry starts an account
 * lookup through the presenter. FindCustomerAcctByAcctViewDelegate handles the lookup's results,
 * and this fragment forwards each lookup callback to it. Clicks and the page start are tracked
 * with the current account id.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctViewDelegate;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

import java.util.HashMap;

public class ModifyForgotVerifySmsFragment extends BaseFragment
        implements IModifyForgotVerifySmsView, EPassportFormEditText.EditTextChange {

    private ModifyForgotVerifySmsPresenter presenter;

    private OnStepCallBack stepCallBack;

    private EPassportFormEditText smsCodeInput;

    private Button commitButton;

    /**
     * Null until showBizInfo runs. The countdown click checks for this, while commit and
     * onVerifySuccess read it directly.
     */
    private BizInfoResult bizInfo;

    private TextView phoneText;

    private IFindCustomerAcctByAcctView findDelegate;

    private CountdownButton countdownButton;

    /**
     * Set in onViewCreated, which runs before onStart, so the page-start tracking sees the real
     * id.
     */
    private int accountId;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_forgot_verify_phone_fragment,
                container, false);
    }

    /**
     * Builds the resend button in code and attaches it to the right of the code input, so
     * smsCodeInput must already be assigned.
     */
    private void setupCountdownButton() {
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(lp);

        countdownButton.setTextColor(BizThemeManager.theme.getThemeColor());
        countdownButton.setTextSize(14);
        countdownButton
                .setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setOnClickListener(this::onCountdownClick);
        countdownButton.setCompletionListener(this::onCountdownComplete);
        smsCodeInput.addRightView(countdownButton);
    }

    private void onCountdownClick(View v) {
        // Covers info that has not loaded or failed to load, and accounts without a bound phone.
        // Either way no SMS request is sent.
        if (bizInfo == null || TextUtils.isEmpty(bizInfo.getLoginPhone())) {
            showToastMessage("该账号未绑定手机号");
            return;
        }
        presenter.sendSmsCode(bizInfo.getLoginPhoneInterCode(), bizInfo.getLoginPhone());
    }

    private void onCommitClick(View v) {
        // An empty code is rejected locally before any request.
        if (TextUtils.isEmpty(smsCodeInput.getText())) {
            showToastMessage("请输入验证码");
            return;
        }
        presenter.verifySmsCode(bizInfo.getLoginPhoneInterCode(), bizInfo.getLoginPhone(),
                smsCodeInput.getText());
        HashMap<String, Object> stsCustom = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        stsCustom.put("custom", custom);
        StatUtil.trackClick("42229325", "c_merchant_6opqtz8l",
                "b_merchant_asfh307c_mc", stsCustom);
    }

    private void onInactivePhoneClick(View v) {
        // Starts the account lookup with a null argument. Its results come back through the lookup
        // callbacks at the end of this class, which pass them to findDelegate.
        presenter.searchByAccount(null);
        HashMap<String, Object> stsCustom = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        stsCustom.put("custom", custom);
        StatUtil.trackClick("42229325", "c_merchant_6opqtz8l",
                "b_merchant_ve91k4a3_mc", stsCustom);
    }

    @Override
    public void onCheckPhoneError(Throwable error) {
        if (error instanceof ServerException) {
            showToastMessage(((ServerException) error).getErrorMessage());
        }
    }

    @Override
    public void onBizInfoError(Throwable error) {
        if (error instanceof ServerException) {
            showToastMessage(((ServerException) error).getErrorMessage());
        }
    }

    @Override
    public void showBizInfo(BizInfoResult bizInfo) {
        this.bizInfo = bizInfo;
        // Info can arrive before the view exists; then phoneText is null, and onViewCreated fills
        // it from the stored bizInfo. For example, area code 86 with mask "138****0000" shows "+86
        // 138****0000".
        if (phoneText != null) {
            phoneText.setText(
                    String.format("+%s %s", this.bizInfo.getLoginPhoneInterCode(), this.bizInfo.getMaskMobile()));
        }
    }

    @Override
    public void onSendCodeError(Throwable error) {
        if (error instanceof ServerException) {
            showToastMessage(((ServerException) error).getErrorMessage());
        }
    }

    @Override
    public void onSendCodeSuccess() {
        countdownButton.cancelCountdown();
        // The toast is built from a resource that takes the full login phone.
        showToastMessage(getString(R.string.epassport_phone_captcha, bizInfo.getLoginPhone()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            this.stepCallBack = (OnStepCallBack) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ModifyForgotVerifySmsPresenter(this);
        // The delegate shares this fragment's presenter, so lookup results the presenter reports
        // reach it through the forwarding methods.
        findDelegate = new FindCustomerAcctByAcctViewDelegate(this,
                presenter, WorkType.REBIND, getChildFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the phone shown is refreshed after returning from another
        // screen.
        presenter.fetchBizInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        HashMap<String, Object> stsCustom = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        stsCustom.put("custom", custom);
        StatUtil.trackPageStart("42229325", "c_merchant_6opqtz8l", stsCustom);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountId = EPassportSdkManager.getAccount().getBizAcctId();
        smsCodeInput = view.findViewById(R.id.ep_input_smscode);
        smsCodeInput.setTextChangeListener(this);

        phoneText = view.findViewById(R.id.phone_number);
        // Shows info that was loaded before this view was created.
        if (bizInfo != null) {
            phoneText.setText(
                    String.format("+%s %s", bizInfo.getLoginPhoneInterCode(), bizInfo.getMaskMobile()));
        }

        StepView stepView = view.findViewById(R.id.step_view);
        setupStepView(stepView);
        setupCountdownButton();

        commitButton = view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        commitButton.setOnClickListener(this::onCommitClick);
        commitButton.setEnabled(false);

        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.setupBackNavigation();

        // Ties the commit button's enabled state to the phone text and the code input.
        StateObservable.create()
                .addObservable(phoneText)
                .addObservable(smsCodeInput.getEditText())
                .bindView(commitButton);

        TextView inactivePhoneButton = view.findViewById(R.id.btn_phone_inactive);
        inactivePhoneButton.setOnClickListener(this::onInactivePhoneClick);
        // The inactive-phone entry is shown only when the theme asks for it.
        inactivePhoneButton.setVisibility(BizThemeManager.theme.isShowPhoneInactive() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVerifySuccess() {
        // These values are read by the reset step through the activity's static getters, so they
        // must be written before onStepStart switches fragments.
        EPassportModifyForgotPasswordActivity.setInterCode(getActivity(),
                bizInfo.getLoginPhoneInterCode());
        EPassportModifyForgotPasswordActivity.setPhone(getActivity(), bizInfo.getLoginPhone());
        EPassportModifyForgotPasswordActivity.setSmsCode(getActivity(), smsCodeInput.getText());
        if (stepCallBack != null) {
            stepCallBack.onStepStart();
        }
    }

    /**
     * Same two titles as the reset step; no step position is set here, so the StepView keeps its
     * default.
     */
    private void setupStepView(StepView stepView) {
        stepView.setAdapter(new StepView.StepAdapter() {
            String[] titles = new String[]{"验证手机号", "修改密码"};

            @Override
            public String getTitle(int position) {
                if (position < titles.length) {
                    return titles[position];
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    private void onCountdownComplete() {
        // Restores the button once its countdown has run out, so the user can request another
        // code.
        countdownButton.restoreEnabledIfFinished();
    }

    /**
     * Unlike the reset step, these map directly: showLoading shows the progress indicator and
     * hideLoading hides it.
     */
    @Override
    public void hideLoading() {
        super.showProgress(false);
    }

    @Override
    public void showLoading() {
        super.showProgress(true);
    }

    /**
     * This and the lookup callbacks that follow only forward to findDelegate, which holds the
     * account-lookup handling.
     */
    @Override
    public void onVerifyCodeReceived(String code) {
        findDelegate.onVerifyCodeReceived(code);
    }

    @Override
    public void onYodaSuccess(String code) {
        findDelegate.onYodaSuccess(code);
    }

    @Override
    public void onRequestError(Throwable error) {
        findDelegate.onRequestError(error);
    }

    @Override
    public void onYodaError() {
        findDelegate.onYodaError();
    }

    /**
     * Required by EditTextChange; text changes need no handling here.
     */
    @Override
    public void onAfterTextChanged(Editable s) {
    }

    @Override
    public void showFindError(Throwable error) {
        findDelegate.showFindError(error);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showAccountChoices(CustomerAccountInfo info) {
        findDelegate.showAccountChoices(info);
    }
}
