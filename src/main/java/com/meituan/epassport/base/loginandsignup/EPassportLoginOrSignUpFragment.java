/*
 * Runs the mobile login screen: the user picks a dialing code, enters a number, asks for an SMS or
 * voice code, then logs in. WeChat login is offered as well. The fragment checks the input and
 * passes it to EPassportLoginOrSignUpPresenter, which reports back through the view callbacks for
 * loading, code sent, errors and tokens. A second presenter, the WeChat delegate, reports bind
 * status. After onBindStatus has run, doLogin sends the WeChat auth code along with the mobile
 * login. Both presenters are created in onCreate, before any view exists, and are paused and
 * destroyed with the fragment; views are wired in onViewCreated.
 */
package com.meituan.epassport.base.loginandsignup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.login.EPassportChoseAccountLoginCallBack;
import com.meituan.epassport.base.login.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.thirdparty.loginbywx.EPassportWXLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.concurrent.TimeUnit;

public class EPassportLoginOrSignUpFragment extends BaseFragment implements IEPassportLoginOrSignUpView, IEPassportWXLoginView {

    private EPassportFormEditText mobileInput;
    private EPassportFormEditText smsCodeInput;
    private EPassportDropDown interCodeDropDown;
    private CountdownButton countdownButton;
    private LinearLayout thirdPlatformLayout;
    private TextView wxInfoLayout;

    /**
     * Starts as "SMS". sendVoiceCode switches it to "VOICE", and sendSmsCode sets it back to
     * "SMS", so logins use the type of the latest code requested.
     */
    private String verifyType = "SMS";
    private EPassportLoginOrSignUpPresenter presenter;
    private IEPassportWXLoginPresenter wxLoginPresenter;
    /**
     * Set to 86 when the drop-down is built and replaced by the selected model's getType value.
     */
    private int interCode;
    /**
     * Comes from ThirdPartyHelper in onCreate, so it is known before initViews reads it to set the
     * panel's visibility; onBindStatus later sets it to the opposite of the bind flag.
     */
    private boolean thirdPartyEnabled;
    /**
     * Stays false until onBindStatus sets it to true, whatever the bind flag; while true, doLogin
     * takes the WeChat path.
     */
    private boolean wxLoginActive;
    /**
     * Comes from the host intent's "epassport_hook" extra and picks the login hook for account
     * switching and bind results; it is null when the extra is missing.
     */
    private String epassportHook;
    /**
     * True after a voice-code request; onSmsSent reads it to decide whether to call
     * resetCountdown.
     */
    private boolean voiceMode = false;

    /**
     * Needs smsCodeInput, so initViews must look up the inputs first. A tap sends an SMS code, and
     * when the countdown ends the button may be enabled again.
     */
    private void initCountdownButton() {
        if (smsCodeInput == null) {
            return;
        }
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(lp);
        countdownButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setOnClickListener(v -> sendSmsCode(v));
        countdownButton.setCompletionListener(() -> onCountdownFinished());
        smsCodeInput.addRightView(countdownButton);
    }

    /**
     * Spaces are removed before the blank check, so a field holding only spaces counts as empty.
     * On empty input the field shows its own error, with the text chosen by isMobileNumber. A
     * missing field returns false with no message.
     */
    private boolean checkInputNotEmpty(EPassportFormEditText inputObj, boolean isMobileNumber) {
        if (inputObj == null) {
            return false;
        }
        if (StringUtils.anyBlank(inputObj.getText().replace(" ", ""))) {
            if (isMobileNumber) {
                inputObj.setErrorMsg(inputObj.getContext().getString(R.string.epassport_register_error_need_phone));
            } else {
                inputObj.setErrorMsg(inputObj.getContext().getString(R.string.epassport_register_error_need_captcha));
            }
            inputObj.showError();
            return false;
        }
        return true;
    }

    /**
     * Checks that the mobile number and the captcha are filled in.
     *
     * @return true if both are present
     */
    private boolean validateInputs() {
        /* check if mobile number is empty*/
        if (!checkInputNotEmpty(mobileInput, true)) {
            // The number is checked first, so when both fields are empty only the number toast
            // appears.
            showToast(R.string.epassport_login_phone_number_hint);
            return false;
        }
        /* check if captcha is empty*/
        if (!checkInputNotEmpty(smsCodeInput, false)) {
            showToast(R.string.epassport_retrieve_code_hint);
            return false;
        }
        return true;
    }

    /**
     * verifyType and voiceMode are set before the request, so a later login and onSmsSent both
     * treat the code as a voice code. Spaces are removed, so "138 0013 8000" is sent as
     * "13800138000".
     */
    private void sendVoiceCode() {
        if (!checkInputNotEmpty(mobileInput, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        String mobileText = mobileInput.getText().replace(" ", "");
        verifyType = "VOICE";
        voiceMode = true;
        presenter.sendVoiceCode(interCode, mobileText);
    }

    private void sendSmsCode(View v) {
        if (!checkInputNotEmpty(mobileInput, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        String mobileText = mobileInput.getText().replace(" ", "");
        // Switches back from voice, so the next login reports "SMS".
        verifyType = "SMS";
        voiceMode = false;
        presenter.sendSmsCode(interCode, mobileText);
    }

    /**
     * Selections that are not a MobileDropModel are ignored. The shown text comes from getCode and
     * the numeric dialing code from getType.
     */
    private void onInterCodeSelected(Object data) {
        if (data instanceof MobileDropModel) {
                MobileDropModel model = (MobileDropModel) data;
                interCodeDropDown.setText(model.getCode());
                interCode = model.getType();
        }
    }

    /**
     * Needs mobileInput. The default code is set first, so interCode holds 86 even if no drop-down
     * is created; the drop-down is attached to the left of the field only when it exists.
     */
    private void initInterCodeDropDown() {
        if (mobileInput == null) {
            return;
        }
        // default China
        interCode = 86;
        interCodeDropDown = ViewUtils.createDropDown(getActivity(), EPassportConstants.mobileDropModels, getString(R.string.epassport_phone_inter_code_default), (Object selected) -> onInterCodeSelected(selected));
        if (interCodeDropDown != null) {
            mobileInput.addLeftView(interCodeDropDown);
        }
    }

    private void resetCountdown() {
        if (countdownButton != null) {
            countdownButton.cancelCountdown();
        }
    }

    @Override
    public void showLoading() {
        // These callbacks can arrive after the host activity is gone; the check stops them from
        // touching the UI then.
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenLoginModel) {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        showToast(R.string.epassport_login_success);
        // Success closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onLoginMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A non-empty message is handed to the WeChat presenter as a result of type
        // "WECHAT_MOBILE_APP".
        wxLoginPresenter.onWxResult("WECHAT_MOBILE_APP", msg);
    }

    @Override
    public void onLoginFailure(Throwable e) {
        // Only server errors produce a toast: the server's message, or fixed fallback text when
        // that message is empty.
        if (e instanceof ServerException) {
            ServerException se = (ServerException) e;
            if (TextUtils.isEmpty(se.getErrorMessage())) {
                ToastUtil.showToast(getFragmentActivity(), "微信登录失败");
            } else {
                ToastUtil.showToast(getFragmentActivity(), se.getErrorMessage());
            }
        }
    }

    @Override
    public void onTokenReceived(TokenBaseModel loginModel) {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        String welcome = getString(R.string.epassport_login_success);
        // The toast is shown only when the string resource is non-empty; the activity closes
        // either way.
        if (!TextUtils.isEmpty(welcome)) {
            showToastMessage(welcome);
        }
        getActivity().finish();
    }

    @Override
    public void onBindStatus(String bindType, boolean bind) {
        // Bound hides the third-party panel and unbound shows it. The early return happens while
        // views are not yet built, and then wxLoginActive and the WeChat info stay unchanged.
        thirdPartyEnabled = !bind;
        if (this.thirdPlatformLayout == null) {
            return;
        }
        if (bind) {
            this.thirdPlatformLayout.setVisibility(View.GONE);
        } else {
            this.thirdPlatformLayout.setVisibility(View.VISIBLE);
        }
        this.wxLoginActive = true;
        this.wxInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        showProgress(true);
    }

    @Override
    public void showLoginError(Throwable error) {
        // Server errors show their own message. Other errors are converted first and shown only
        // when they carry a detail; otherwise nothing is shown.
        if (error instanceof ServerException) {
            showToastMessage(((ServerException) error).getErrorMessage());
        } else {
            EpassportException sdkError = PassportErrorHandler.getInstance().toEpassportException(error);
            if (sdkError != null && sdkError.hasDetail()) {
                showToastMessage(sdkError.getDetail());
            }
        }
    }

    protected void doLogin() {
        if (!validateInputs()) {
            return;
        }
        // Spaces are removed from both values, as in the code requests, so the number matches the
        // one the code was sent to.
        String mobile = mobileInput.getText().replace(" ", "");
        String captcha = smsCodeInput.getText().replace(" ", "");
        // 微信登录
        if (wxLoginActive && wxLoginPresenter != null) {
            presenter.loginWithVerifyType(interCode, mobile, captcha, verifyType, wxLoginPresenter.getAuthCode());
        } else {
            presenter.verifyMobileCode(interCode, mobile, captcha, verifyType);
        }
    }

    protected void initViews(View rootView) {
        mobileInput = rootView.findViewById(R.id.ep_input_mobile);
        smsCodeInput = rootView.findViewById(R.id.ep_input_smscode);
        Button loginBtn = rootView.findViewById(R.id.mobile_login_btn);
        TextView voceLoginBtn = rootView.findViewById(R.id.tv_voice_login);
        // The theme decides whether voice codes are offered at all.
        voceLoginBtn.setVisibility(BizThemeManager.theme.isVoiceLoginEnabled()? View.VISIBLE:View.GONE);
        loginBtn.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        // Both helpers add views to the inputs found above, so they must run after those lookups.
        initInterCodeDropDown();
        initCountdownButton();
        // throttleFirst handles the first tap in each one-second window and drops the rest, so
        // quick double taps send one login.
        RxView.clicks(loginBtn).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onLoginClicked);

        RxView.clicks(voceLoginBtn).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onVoiceLoginClicked);

        thirdPlatformLayout = rootView.findViewById(R.id.third_platform_layout);

        // thirdPartyEnabled was set in onCreate, so the panel starts out matching whether
        // third-party support is set up.
        if (thirdPartyEnabled) {
            thirdPlatformLayout.setVisibility(View.VISIBLE);
        } else {
            thirdPlatformLayout.setVisibility(View.GONE);
        }
        View wxLoginIcon = rootView.findViewById(R.id.other_login_icon);
        RxView.clicks(wxLoginIcon).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onWxLoginClicked);
        wxInfoLayout = rootView.findViewById(R.id.wx_info_layout);

        // Ties the login button's state to the text in the mobile and code fields.
        StateObservable.create()
                .addObservable(mobileInput.getEditText())
                .addObservable(smsCodeInput.getEditText())
                .bindView(loginBtn);
    }

    @Override
    public void showSmsError(Throwable error) {
        if (error instanceof ServerException) {
            showToastMessage(((ServerException) error).getErrorMessage());
        } else {
            EpassportException sdkError = PassportErrorHandler.getInstance().toEpassportException(error);
            if (sdkError != null && sdkError.hasDetail()) {
                showToastMessage(sdkError.getDetail());
            }
        }
    }

    @Override
    public void onSmsSent() {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        showToast(R.string.epassport_login_send_sms_success);
        // The same toast is shown for voice and SMS codes; only SMS success calls resetCountdown.
        if (!voiceMode) {
            resetCountdown();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters exist before onViewCreated, so callbacks and clicks can use them without
        // null checks.
        presenter = new EPassportLoginOrSignUpPresenter(this);
        wxLoginPresenter = new EPassportWXLoginPresentDelegate(this, EPassportSdkManager.getThirdBindType(), EPassportSdkManager.getScanUri());
        thirdPartyEnabled= ThirdPartyHelper.isInitialized();
        // The host activity must be attached here, since its intent supplies the hook key.
        epassportHook = getActivity().getIntent().getStringExtra("epassport_hook");
    }

    @Override
    public void onDestroy() {
        // The presenters are stopped before the fragment's own teardown.
        presenter.onDestroy();
        wxLoginPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        wxLoginPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_login_or_signup_fragment, container, false);
    }


    public static EPassportLoginOrSignUpFragment newInstance() {
        // No arguments bundle is set; the fragment reads its settings from the host intent
        // instead.
        EPassportLoginOrSignUpFragment fragment = new EPassportLoginOrSignUpFragment();
        return fragment;
    }


    private void onCountdownFinished() {
        // Runs when the countdown ends and lets the button decide whether to become tappable
        // again.
        countdownButton.restoreEnabledIfFinished();
    }

    private void onLoginClicked(Void aVoid) {
        doLogin();
    }

    private void onVoiceLoginClicked(Void aVoid){
        sendVoiceCode();
    }

    private void onWxLoginClicked(Void aVoid) {
        wxLoginPresenter.startLogin();
    }


    @Override
    public void onLoginStart() {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showMobileSwitch(MobileInfoNew info, MobileSwitchResponse accountInfo, final boolean verifyType, String verifyScene) {
        // The chooser runs in this fragment's child fragment manager with the scene
        // "THIRDPARTY_WX".
        EPassportChoseAccountFragment.showAccountChooser(getChildFragmentManager(),
                null, info,  accountInfo, "THIRDPARTY_WX", verifyScene, new EPassportChoseAccountLoginCallBack() {
                    @Override
                    public boolean onSuccess(TokenBaseModel loginModel) {
                        FragmentActivity fragmentActivity = getActivity();
                        // An empty mobile field skips the hook and falls straight back to the
                        // default toast and finish.
                        String mobile = mobileInput.getText().replace(" ", "");
                        // The instanceof check is also false when the fragment is detached, and
                        // then nothing happens.
                        if (fragmentActivity instanceof FragmentActivity) {
                            if (TextUtils.isEmpty(mobile)
                                    || !EPassportSdkPlugins.getLoginHook(epassportHook).handleLoginSuccess(getFragmentActivity(), loginModel, interCode, mobile)) {
                                showToast(R.string.epassport_login_success);
                                getActivity().finish();
                            }
                        }
                        // Both callbacks always return true.
                        return true;
                    }

                    @Override
                    public boolean onFailure(Throwable error) {
                        EpassportException sdkError = PassportErrorHandler.getInstance().toEpassportException(error);
                        // The hook gets the converted error first; only when it returns false is
                        // the detail shown, if there is one.
                        if (!EPassportSdkPlugins.getLoginHook(epassportHook).onLoginFailure(getFragmentActivity(), sdkError)) {
                            if (sdkError != null && sdkError.hasDetail()) {
                                showToastMessage(sdkError.getDetail());
                            }
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onBindSuccess() {
        // Bind outcomes are handled entirely by the hook chosen from epassportHook.
        EPassportSdkPlugins.getLoginHook(epassportHook).handleBindSuccess(getActivity());
    }

    @Override
    public void onBindError(Throwable error) {
        EPassportSdkPlugins.getLoginHook(epassportHook).handleBindFailure(getActivity(), error);
    }
}
