/*
 * Runs the SMS step of recovery by account. It shows the masked mobile of the account that
 * EPassportVerifyAccountFragment stored, lets the user resend and enter a code, and submits the
 * code through EPassportVerifySmsCodeForAccountPresenter. Every request uses the login name read
 * back from EPassportFindPasswordActivity; the fragment keeps no copy of it. The account-lookup
 * callbacks go straight to a FindCustomerAcctByAcctViewDelegate that shares the presenter: account
 * choices, find and request errors, the Yoda callbacks and onVerifyCodeReceived. onSendSmsSuccess
 * calls the host's OnStepCallBack to move on, and page tracking uses FindPasswordConst ids with
 * index 1.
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
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.InputClearText;
import com.meituan.epassport.base.utils.AppUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctViewDelegate;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifySmsCodeForAccountPresenter;

import java.util.HashMap;

public class EPassportVerifySmsForAccountFragment extends BaseFragment implements VerifySmsCodeForAccountContract.View {

    private TextView hintText;
    private InputClearText codeInput;
    private CountdownButton sendCodeButton;
    private TextView serviceCallText;
    private Button nextButton;
    private EPassportVerifySmsCodeForAccountPresenter presenter;
    private OnStepCallBack stepCallBack;
    /**
     * All account-lookup callbacks go to this delegate, which is created in onCreate, so those
     * callbacks rely on onCreate having run.
     */
    private IFindCustomerAcctByAcctView accountDelegate;
    /**
     * Defaults to 1, matching the fallback onCreate uses when "launch_type" is missing.
     */
    private int launchType = 1;

    public EPassportVerifySmsForAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static EPassportVerifySmsForAccountFragment newInstance(int launchType) {
        EPassportVerifySmsForAccountFragment fragment = new EPassportVerifySmsForAccountFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an OnStepCallBack host, stepCallBack stays null and onSendSmsSuccess cannot
        // advance the flow.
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
        presenter = new EPassportVerifySmsCodeForAccountPresenter(this);
        // Passes index 1, where the account and phone steps pass 0. onStart and onStop then report
        // the page manually with the same ids.
        StatUtil.disableAutoPageTracking(FindPasswordConst.getPageId(launchType, 1));
        // The delegate gets this fragment, the shared presenter, WorkType.FORGET_PASSWORD and the
        // child fragment manager, so anything it adds through that manager is tied to this
        // fragment's lifecycle.
        accountDelegate = new FindCustomerAcctByAcctViewDelegate(this,presenter, WorkType.FORGET_PASSWORD,this.getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verify_sms_for_account, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards against destruction before onCreate assigned the presenter.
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
    public void hideLoading() {
        showProgress(false);
    }


    /**
     * Both send-SMS error callbacks and the mask-mobile error use BaseFragment.handleError; only
     * the lookup errors go to the delegate.
     */
    @Override
    public void showSendSmsError2(Throwable throwable) {
        handleError(throwable);
    }

    @Override
    public void showFindError(Throwable e) {
        accountDelegate.showFindError(e);
    }

    @Override
    public void showGetMaskMobileError(Throwable throwable) {
        handleError(throwable);
    }


    /**
     * The masked number fills the "phoneNumber" parameter of the translated text and also formats
     * the resource fallback, so either form shows it. hintText is assigned in onViewCreated, so
     * this needs the view to exist.
     */
    @Override
    public void showMaskMobile(String mobile) {
        HashMap<String, Object> valueMap = new HashMap<>();
        valueMap.put("phoneNumber", mobile);
        hintText.setText(EpassportTextUtils.translateWithParams("ep_sdk_to_ensure_the_security_of_your_account",valueMap,getString(R.string.epassport_phone_captcha, mobile)));
    }


    /**
     * Unlike onSendSmsSuccess, this does not advance the step; it only cancels the send button's
     * countdown.
     */
    @Override
    public void onSendSmsSuccess2() {
        sendCodeButton.cancelCountdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStartWithoutParams(FindPasswordConst.getPageId(launchType, 1),FindPasswordConst.getEventCode(launchType, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(FindPasswordConst.getPageId(launchType, 1),FindPasswordConst.getEventCode(launchType, 1));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintText = view.findViewById(R.id.hint_tv);
        TextView verifyCodeText = view.findViewById(R.id.tv_verfiy_code);
        verifyCodeText.setText(EpassportTextUtils.translate("ep_sdk_verification_code",StringUtils.getAppString(R.string.epassport_captcha_number)));
        codeInput = view.findViewById(R.id.sms_code_ict);
        codeInput.setHint(EpassportTextUtils.translate("ep_sdk_please_enter_verification_code",StringUtils.getAppString(R.string.epassport_sms_captcha)));
        sendCodeButton = view.findViewById(R.id.send_verify_code_btn);
        sendCodeButton.setText(EpassportTextUtils.translate("ep_sdk_get_verification_code",StringUtils.getAppString(R.string.epassport_retrieve_code)));
        serviceCallText = view.findViewById(R.id.call_service);
        // This label's fallback is an inline literal rather than a string resource.
        serviceCallText.setText(EpassportTextUtils.translate("ep_sdk_encountering_problems_call_business_service", "遇到问题?致电商服"));
        serviceCallText.setTextColor(BizThemeManager.theme.getThemeColor());
        // The countdown is cancelled before the listeners are attached, so every new view starts
        // with no countdown running.
        sendCodeButton.cancelCountdown();
        // When a countdown completes, onCountdownFinished asks the button to restore its enabled
        // state.
        sendCodeButton.setCompletionListener(this::onCountdownFinished);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        serviceCallText.setOnClickListener(this::onServiceClick);
        nextButton = view.findViewById(R.id.commit_btn);
        nextButton.setText(EpassportTextUtils.translate("ep_sdk_next_step", StringUtils.getAppString(R.string.epassport_next_step)));
        nextButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        nextButton.setOnClickListener(this::onNextClick);
        // The masked mobile is requested as soon as the view exists, using the login name stored
        // by the account step. hintText is already assigned above, so showMaskMobile can use it.
        presenter.getMaskMobile2(EPassportFindPasswordActivity.getLoginName(getActivity()));
        showInactivePhoneButtonForTheme(view);

        // The next button's state follows the code input; onNextClick still rejects empty text on
        // its own.
        StateObservable.create()
            .addObservable(codeInput)
            .bindView(nextButton);
    }

    /**
     * Wires the out-of-service link every time but shows it only when the theme's
     * isShowPhoneInactive is true.
     */
    private void showInactivePhoneButtonForTheme(View view) {

        TextView inactivePhoneText = view.findViewById(R.id.btn_phone_inactive);
        inactivePhoneText.setText(EpassportTextUtils.translate("ep_sdk_phone_number_disabled_v2", StringUtils.getAppString(R.string.whether_phone_out_of_service)));
        inactivePhoneText.setOnClickListener(this::onInactivePhoneClick);
        inactivePhoneText.setVisibility(BizThemeManager.theme.isShowPhoneInactive() ? View.VISIBLE:View.GONE);

    }

    private void onCountdownFinished() {
        sendCodeButton.restoreEnabledIfFinished();
    }

    private void onSendCodeClick(View v) {
        presenter.sendSmsCode(EPassportFindPasswordActivity.getLoginName(getActivity()));
    }

    /**
     * Starts a customer-account search by the stored login name; the lookup callbacks below hand
     * what follows to the delegate.
     */
    private void onInactivePhoneClick(View v) {
        presenter.searchByAccount(EPassportFindPasswordActivity.getLoginName(getActivity()));
    }

    @Override
    public void showAccountChoices(CustomerAccountInfo customerAccountInfo) {
        accountDelegate.showAccountChoices(customerAccountInfo);
    }

    /**
     * Dials the business service number taken from the global ParamsManager params, then records a
     * click event.
     */
    private void onServiceClick(View v) {
        // 电话呼叫
        AppUtils.callPhone(getActivity(), ParamsManager.INSTANCE.getParams().getBizServicePhone());
        StatUtil.trackClickWithoutParams("40629565", "c_fas57u0t", "b_eco_e5cdrrmb_mc");
    }


    /**
     * An empty code is rejected with a toast. Otherwise the entered code is stored with
     * setResetTicket before verifySmsCode gets it along with the stored login name, so the
     * activity holds the code even if verification fails.
     */
    private void onNextClick(View v) {
        String verifyCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_please_enter_verification_code", getString(R.string.epassport_sms_captcha)));
            return;
        }
        EPassportFindPasswordActivity.setResetTicket(getActivity(), verifyCode);
        presenter.verifySmsCode(EPassportFindPasswordActivity.getLoginName(getActivity()), verifyCode);
    }

    @Override
    public void onSendSmsSuccess() {
        if (stepCallBack != null) {
            stepCallBack.onStepStart();
        }
    }

    @Override
    public void onRequestError(Throwable throwable){
        accountDelegate.onRequestError(throwable);
    }

    @Override
    public void onYodaError(){
        accountDelegate.onYodaError();
    }

    @Override
    public void showSendSmsError(Throwable throwable) {
        handleError(throwable);
    }

    @Override
    public void onYodaSuccess(String gdToken){
        accountDelegate.onYodaSuccess(gdToken);
    }


    @Override
    public void onVerifyCodeReceived(String code){
        accountDelegate.onVerifyCodeReceived(code);
    }


}
