/*
 * Runs password recovery by phone. The user picks a country code, enters a mobile number and
 * requests an SMS code, then submits number and code to
 * EPassportVerifySmsPresenter.verifyAndLoadAccounts. The chosen code lives in countryCode and goes
 * out as a string with each request, and the number is saved on EPassportFindPasswordActivity when
 * a code is requested. When showAccountList receives a non-empty list, it stores the list on the
 * activity and calls the host's OnStepCallBack.onStepStart. Error callbacks are skipped once the
 * activity is invalid, and page tracking uses FindPasswordConst ids with index 0.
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
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.InputClearText;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.EPassportAccountManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.VerifySmsContract;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.forgot.presenter.EPassportVerifySmsPresenter;

/**
 * 验证手机、获取验证码的界面
 */
public class EPassportVerifySmsFragment extends BaseFragment implements VerifySmsContract.View {

    private EPassportDropDown countryCodeDropDown;
    private InputClearText phoneInput;
    private CountdownButton sendCodeButton;
    private InputClearText codeInput;
    private TextView inactivePhoneText;
    private Button nextButton;
    /**
     * Country calling code as an int: initListeners sets it to 86, and each drop-down selection
     * replaces it with the item's getType().
     */
    private int countryCode;
    private EPassportVerifySmsPresenter presenter;
    private OnStepCallBack stepCallBack;
    /**
     * Defaults to 1, the same fallback onCreate uses when "launch_type" is absent.
     */
    private int launchType = 1;
    public EPassportVerifySmsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static EPassportVerifySmsFragment newInstance(int launchType){
        EPassportVerifySmsFragment fragment = new EPassportVerifySmsFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an OnStepCallBack host can be told to start the next step; otherwise
        // showAccountList stores the list but goes no further.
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
        presenter = new EPassportVerifySmsPresenter(this);
        // Passes index 0, as EPassportVerifyAccountFragment does; onStart and onStop report the
        // page manually with these ids.
        StatUtil.disableAutoPageTracking(FindPasswordConst.getPageId(launchType, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verfiy_sms, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreate created the presenter.
        if(presenter != null){
            presenter.onDestroy();
        }
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void showAccountListError(Throwable throwable) {
        // A response that lands after LifecycleUtils reports the activity invalid is dropped
        // instead of going to handleError.
        if (LifecycleUtils.isActivityInvalid(getActivity()))return;
        handleError(throwable);
    }

    @Override
    public FragmentActivity getFragmentActivity(){
        return getActivity();
    }
    
    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void showSendSmsError(Throwable throwable) {
        if (LifecycleUtils.isActivityInvalid(getActivity()))return;
        handleError(throwable);
    }

    @Override
    public void onSendSmsSuccess() {
        // sendCodeButton is null until onViewCreated runs, so a success reported before there is a
        // view is ignored.
        if (sendCodeButton != null) {
            sendCodeButton.cancelCountdown();
        }
    }

    /**
     * Only a non-null list with at least one entry advances. The AccInfo is saved on the activity
     * first so the next step can read it, then onStepStart is called. A null or empty list leaves
     * the page unchanged and shows no message.
     */
    @Override
    public void showAccountList(AccInfo accInfo) {
        if (LifecycleUtils.isActivityInvalid(getActivity()))return;
        if (accInfo != null && accInfo.getList() != null && accInfo.getList().size() != 0){
            EPassportFindPasswordActivity.setAccInfo(getActivity(), accInfo);
            if (stepCallBack != null) {
                stepCallBack.onStepStart();
            }
        }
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
        // initViews must run first, because initListeners uses the views it looks up.
        initViews(view);
        initListeners();
    }

    private void initViews(View view) {
        TextView areaCodeText = view.findViewById(R.id.mobile_area_code);
        areaCodeText.setText(EpassportTextUtils.translate("ep_sdk_area_code", StringUtils.getAppString(R.string.epassport_pw_mark_text)));
        TextView mobileText = view.findViewById(R.id.tv_mobile);
        mobileText.setText(EpassportTextUtils.translate("ep_sdk_phone_number", StringUtils.getAppString(R.string.epassport_phone_bind_phone)));
        TextView smsCodeText = view.findViewById(R.id.tv_mobile_verfiy_code);
        smsCodeText.setText(EpassportTextUtils.translate("ep_sdk_verification_code",StringUtils.getAppString(R.string.epassport_captcha_number)));
        phoneInput = view.findViewById(R.id.phone_number_ict);
        phoneInput.setHint(EpassportTextUtils.translate("ep_sdk_input_phone_number_v2",StringUtils.getAppString(R.string.epassport_phone_number)));
        sendCodeButton = view.findViewById(R.id.send_verify_code_btn);
        sendCodeButton.setText(EpassportTextUtils.translate("ep_sdk_get_verification_code",StringUtils.getAppString(R.string.epassport_retrieve_code)));
        codeInput = view.findViewById(R.id.sms_code_ict);
        codeInput.setHint(EpassportTextUtils.translate("ep_sdk_please_enter_verification_code",StringUtils.getAppString(R.string.epassport_sms_captcha)));
        inactivePhoneText = view.findViewById(R.id.btn_phone_inactive_first);
        inactivePhoneText.setText(EpassportTextUtils.translate("ep_sdk_phone_number_disabled_v2",StringUtils.getAppString(R.string.whether_phone_out_of_service)));
        nextButton = view.findViewById(R.id.commit_btn);
        nextButton.setText(EpassportTextUtils.translate("ep_sdk_next_step", StringUtils.getAppString(R.string.epassport_next_step)));
        countryCodeDropDown = view.findViewById(R.id.inter_code_tv);
        // On countdown completion, startCountdown only asks the button to restore its enabled
        // state.
        sendCodeButton.setCompletionListener(this::startCountdown);
        inactivePhoneText.setVisibility(BizThemeManager.theme.isShowPhoneInactive() ? View.VISIBLE:View.GONE);
        nextButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());

        // Both inputs feed the next button's state; onNextClick and onSendCodeClick still validate
        // them on their own.
        StateObservable.create()
            .addObservable(phoneInput)
            .addObservable(codeInput)
            .bindView(nextButton);
    }

    private void initListeners() {
        countryCodeDropDown.setData(EPassportConstants.mobileDropModels);
        // The default code text and countryCode = 86 are set together, so a request made without
        // opening the drop-down sends "86".
        countryCodeDropDown.setText(getString(R.string.epassport_phone_inter_code_default));
        countryCode = 86;
        countryCodeDropDown.setOnClickListener(this::onCountryDropDownClick);
        countryCodeDropDown.setOnItemClickListener(this::onCountryCodeSelected);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        inactivePhoneText.setOnClickListener(this::onInactivePhoneClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onCountryDropDownClick(View v) {
        // The view's selected state marks the list as open. A click on an open list only clears
        // that flag here.
        if (v.isSelected()) { // if it was opened
            v.setSelected(false);
        } else { // needs to open
            countryCodeDropDown.showDropDown();
        }
    }

    /**
     * Items that are not MobileDropModel are ignored and the previous code stays. A chosen item
     * sets both the shown text, from getCode, and countryCode, from getType.
     */
    private void onCountryCodeSelected(Object item) {
        if (item instanceof MobileDropModel) {
            MobileDropModel selectedItem = (MobileDropModel) item;
            countryCodeDropDown.setText(selectedItem.getCode());
            countryCode = selectedItem.getType();
        }
    }

    /**
     * Checks run in order: empty text first, then RegularUtils.isValidPhone, and each failure
     * shows its own toast and sends nothing. A valid number is saved on the activity before
     * sendSmsForAccount gets String.valueOf(countryCode) and the number.
     */
    private void onSendCodeClick(View v) {
        String phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_input_phone_number_v2", getString(R.string.epassport_login_phone_hint)));
            return;
        } else if (!RegularUtils.isValidPhone(phoneNum)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_input_correct_phone_number",StringUtils.getAppString(R.string.epassport_validate_phone_input_effective)));
            return;
        }
        EPassportFindPasswordActivity.setPhone(getActivity(), phoneNum);
        presenter.sendSmsForAccount(String.valueOf(countryCode), phoneNum);
    }

    private void startCountdown() {
        sendCodeButton.restoreEnabledIfFinished();
    }

    /**
     * Leaves this flow for the customer-account finder and records a click event.
     */
    private void onInactivePhoneClick(View v) {
        EPassportAccountManager.openCustomerFindManager(getFragmentActivity());
        StatUtil.trackClickWithoutParams("40629587", "c_zcfttpbk", "b_eco_9tffu3pf_mc");
    }

    /**
     * The phone is checked again here because it may have been edited after the code was sent, and
     * the code check comes only after both phone checks. Unlike onSendCodeClick, this never calls
     * setPhone, so the activity keeps the number from the last send. The code is stored with
     * setResetTicket, then verifyAndLoadAccounts gets the country-code string, the number and the
     * code.
     */
    private void onNextClick(View v) {
        String code = codeInput.getText().toString();
        String phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_input_phone_number_v2",getString(R.string.epassport_login_phone_hint)));
            return;
        } else if (!RegularUtils.isValidPhone(phoneNum)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_input_correct_phone_number",StringUtils.getAppString(R.string.epassport_validate_phone_input_effective)));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastSafely(getContext(),EpassportTextUtils.translate("ep_sdk_please_enter_verification_code",getString(R.string.epassport_dialog_captcha_is_null)));
            return;
        }
        EPassportFindPasswordActivity.setResetTicket(getActivity(), code);
        presenter.verifyAndLoadAccounts(String.valueOf(countryCode), phoneNum, code);
    }
}
