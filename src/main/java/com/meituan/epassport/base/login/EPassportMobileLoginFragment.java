/*
 * Shows a login form with a phone number and an SMS code, and hands every user action to one
 * OnMobileLoginListener instead of doing any network work itself. initViews finds the inputs, then
 * attaches a calling-code dropdown to the left of the phone field and a countdown button to the
 * right of the code field. Clicks on login, on the captcha button and on the voice entry are
 * validated, spaces are stripped from the text, and the result is passed to the listener with the
 * current interCode. loginType starts as "SMS" and travels with every login submission. The
 * listener should be set before the user can interact with the view.
 */
package com.meituan.epassport.base.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.concurrent.TimeUnit;

public class EPassportMobileLoginFragment extends BaseFragment {

    private EPassportFormEditText mobileInput;
    private EPassportFormEditText smsCodeInput;
    private Button loginButton;
    private TextView voiceLoginText;
    private EPassportDropDown interCodeDropDown;
    private CountdownButton captchaButton;
    /**
     * Set from EPassportSdkManager.getInterCode() in initInterCodeDropDown and replaced by
     * MobileDropModel.getType() on each dropdown selection; it is passed unchanged with every
     * listener callback.
     */
    private int interCode;

    private PrivacyView privacyView;

    private OnMobileLoginListener mobileLoginListener;

    /**
     * requestVoiceCode switches this to "VOICE", and nothing in this class switches it back, so
     * once a voice code is requested every later login from this instance reports "VOICE".
     */
    private String loginType = "SMS";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews looks up children of the inflated view, so it can only run here, after
        // onCreateView has returned the layout.
        initViews(view);
    }

    /**
     * The order matters: mobileInput and smsCodeInput must be assigned before
     * initInterCodeDropDown and setupCaptchaButton, because both return early and add nothing when
     * those fields are null.
     */
    protected void initViews(View view) {
        mobileInput = view.findViewById(R.id.ep_input_mobile);
        smsCodeInput = view.findViewById(R.id.ep_input_smscode);
        loginButton = view.findViewById(R.id.mobile_login_btn);
        voiceLoginText = view.findViewById(R.id.tv_voice_login);
        voiceLoginText.setVisibility(BizThemeManager.theme.isVoiceLoginEnabled() ? View.VISIBLE : View.GONE);
        loginButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        privacyView = view.findViewById(R.id.privacy_view);

        initInterCodeDropDown();
        setupCaptchaButton();

        //creates a subscription
        RxView.clicks(loginButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onLoginClick);
        // Like the login button subscription, throttleFirst passes only the first click in each
        // one-second window, so taps at 0 ms and 400 ms produce one callback and a tap at 1100 ms
        // produces another.
        RxView.clicks(voiceLoginText).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onVoiceLoginClick);
        //observes the state of the views
        StateObservable.create().addObservable(privacyView)
                .addObservable(mobileInput.getEditText()).addObservable(smsCodeInput.getEditText())
                .bindView(loginButton);

        // Each visible text goes through EpassportTextUtils.translate with a key and a fallback
        // string.
        mobileInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_input_phone_number","输入手机号"));
        mobileInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_phone_number","手机号"));
        smsCodeInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_sms_code","输入短信验证码"));
        smsCodeInput.setLabelViewText(EpassportTextUtils.translate("ep_sdk_verification_code","验证码"));

        loginButton.setText(EpassportTextUtils.translate("ep_sdk_sign_in","登录"));
        voiceLoginText.setText(EpassportTextUtils.translate("ep_sdk_cannot_receive_verification_code","收不到验证码"));
    }

    /**
     * The captcha button is built in code rather than in the layout and is placed inside the code
     * field as its right view; nothing is built if smsCodeInput is missing.
     */
    private void setupCaptchaButton() {
        if (smsCodeInput == null) {
            return;
        }

        captchaButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        captchaButton.setLayoutParams(lp);

        // A ColorStateList is used rather than a single color, so the text color can follow the
        // button's state.
        captchaButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        captchaButton.setTextSize(14);
        captchaButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));

        captchaButton.setText(EpassportTextUtils.translate("ep_sdk_get_verification_code",getString(R.string.epassport_retrieve_code)));
        captchaButton.setNeedThemeColor(true);

        captchaButton.setOnClickListener(this::onCaptchaClick);
        captchaButton.setCompletionListener(this::onCountdownComplete);

        smsCodeInput.addRightView(captchaButton);
    }

    /**
     * Without a listener the click does nothing, not even validation. With a listener, an empty
     * phone shows both the inline field error from checkFieldFilled and a toast. Spaces are
     * removed before the request, so "12 34" is sent as "1234".
     */
    private void onCaptchaClick(View v) {
        if (mobileLoginListener == null) {
            return;
        }

        if (!checkFieldFilled(mobileInput, true)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_phone_required",getString(R.string.epassport_mobile_can_not_be_null)));
            return;
        }

        String mobile = mobileInput.getText().replace(" ", "");
        mobileLoginListener.onCaptchaRequested(interCode, mobile);
    }

    private void onCountdownComplete() {
        captchaButton.restoreEnabledIfFinished();
    }

    /**
     * Unlike onCaptchaClick, validation runs before the listener check, and loginType becomes
     * "VOICE" once the phone is filled even if no listener is set.
     */
    private void requestVoiceCode() {
        if (!checkFieldFilled(mobileInput, true)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_phone_required",getString(R.string.epassport_mobile_can_not_be_null)));
            return;
        }

        String mobile = mobileInput.getText().replace(" ", "");
        loginType = "VOICE";
        if (mobileLoginListener != null) {
            mobileLoginListener.onVoiceCodeRequested(interCode, mobile);
        }
    }

    /**
     * needMobile only chooses which error message is shown. A null form returns false without any
     * error UI. Otherwise spaces are removed first and StringUtils.anyBlank decides emptiness, so
     * a field holding only spaces fails and gets its error shown.
     */
    private boolean checkFieldFilled(EPassportFormEditText form, boolean needMobile) {
        if (form == null) {
            return false;
        }
        String value = form.getText().replace(" ", "");
        if (StringUtils.anyBlank(value)) {
            String error = needMobile ? EpassportTextUtils.translate("ep_sdk_phone_not_entered",form.getContext().getString(R.string.epassport_register_error_need_phone)) :
                    EpassportTextUtils.translate("ep_sdk_code_not_entered",form.getContext().getString(R.string.epassport_register_error_need_captcha));
            form.setErrorMsg(error);
            form.showError();
            return false;
        }
        return true;
    }

    /**
     * Protected so a subclass can replace submission. Validation stops at the first failure, so at
     * most one toast appears, and the listener is then called directly with the cleaned phone,
     * code and current loginType.
     */
    protected void submitLogin() {
        if (!validateLoginInputs()) {
            return;
        }

        String mobile = mobileInput.getText().replace(" ", "");
        String code = smsCodeInput.getText().replace(" ", "");
        mobileLoginListener.onMobileLogin(interCode, mobile, code, loginType);
    }

    /**
     * RxView click events carry Void, so the argument is ignored.
     */
    private void onLoginClick(Void v) {
        submitLogin();
    }

    private void onVoiceLoginClick(Void v) {
        requestVoiceCode();
    }

    /**
     * The phone is checked before the code, so with both empty only the phone toast and the phone
     * field error are shown.
     */
    private boolean validateLoginInputs() {
        if (!checkFieldFilled(mobileInput, true)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_enter_phone_number",getString(R.string.epassport_login_phone_number_hint)));
            return false;
        }
        if (!checkFieldFilled(smsCodeInput, false)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_input_sms_verification_code_v2",getString(R.string.epassport_retrieve_code_hint)));
            return false;
        }
        return true;
    }

    /**
     * A selection that is not a MobileDropModel is ignored. Otherwise the dropdown label is set
     * from getCode() and interCode from getType().
     */
    private void onInterCodeSelected(Object object) {
        if (object instanceof MobileDropModel) {
            MobileDropModel mobileDropModel = (MobileDropModel) object;
            interCodeDropDown.setText(mobileDropModel.getCode());
            interCode = mobileDropModel.getType();
        }
    }

    /**
     * interCode gets the SDK default even when createDropDown returns null; in that case no
     * dropdown is added and the default stays in use.
     */
    private void initInterCodeDropDown() {
        if (mobileInput == null) {
            return;
        }
        interCode = EPassportSdkManager.getInterCode();
        interCodeDropDown = ViewUtils.createDropDown(getActivity(), EPassportConstants.mobileDropModels, EPassportSdkManager.getInterCodeShowName(), this::onInterCodeSelected);
        if (interCodeDropDown != null) {
            mobileInput.addLeftView(interCodeDropDown);
        }
    }


    /**
     * Does nothing until initViews has set loginButton. Once it has, this overrides the translated
     * login text.
     */
    public void setLoginButtonText(String loginText) {
        if (loginButton == null) {
            return;
        }
        loginButton.setText(loginText);
    }

    /**
     * Does nothing until setupCaptchaButton has created the button.
     */
    public void resetCountdown() {
        if (captchaButton != null) {
            captchaButton.cancelCountdown();
        }
    }

    public void setMobileLoginListener(OnMobileLoginListener listener) {
        this.mobileLoginListener = listener;
    }

    /**
     * No arguments are stored, so the listener has to be supplied separately through
     * setMobileLoginListener.
     */
    public static EPassportMobileLoginFragment newInstance() {
        return new EPassportMobileLoginFragment();
    }
}
