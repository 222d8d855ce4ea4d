/*
 * Runs a login screen: a ViewPager of child login pages (account/password and mobile code), plus
 * WeChat and national-certificate entry points, driven by three presenters created in onCreate
 * that call back into this fragment. Child pages report user actions through listeners to
 * onLoginRequested and bindThirdPartyAccount, which pick a presenter call based on thirdPartyType;
 * the bind-status callbacks switch that value. Each result goes first to the login hook chosen by
 * epassportHook; when the hook does not intercept, the fragment shows a toast and, on success,
 * finishes the activity. When account info arrives, an account activity is started for a result,
 * and a token received meanwhile is held in pendingToken until onActivityResult dispatches it.
 */
package com.meituan.epassport.base.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.login.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.thirdparty.loginbywx.EPassportWXLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.thirdparty.nationcertificate.EPassportNationLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginPresenter;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginView;
import com.meituan.epassport.base.ui.TabIndicator;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import java.util.concurrent.TimeUnit;

public class EPassportLoginFragment extends BaseFragment implements IEPassportLoginView, IEPassportWXLoginView, IEPassportNationLoginView {

    /**
     * Argument bundle keys that newInstanceWithOptions writes and onCreate reads back; the hook
     * name uses the literal key "epassport_hook" instead of a constant.
     */
    private static final String KEY_REMEMBER_PW = "remember_pw";
    private static final String KEY_SHOW_INTERCODE = "show_intercode";
    private static final String KEY_SHOW_OTHER_LOGIN = "show_other_login";
    public static final String HIDE_CLOSE_KEY = "hide_close";

    private boolean showIntercode;
    private boolean rememberPassword;
    /**
     * Used both to start the account activity in onAccountInfo and to match its result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 100;

    private ViewPager viewPager;
    private TabIndicator tabIndicator;

    private IEPassportLoginPresenter loginPresenter;
    private TitlePagerAdapter pagerAdapter;
    private TextView registerWarningView;
    private LinearLayout thirdPartyLayout;

    //微信登录
    private IEPassportWXLoginPresenter wxLoginPresenter;
    private TextView wxInfoView;

    private ImageView closeButton;
    /**
     * Set by onAccountInfo; the next onTokenReceived stores its token in pendingToken and clears
     * the flag, so only one token is deferred per launch.
     */
    private boolean awaitingActivityResult;
    private TokenBaseModel pendingToken;
    private boolean hideClose;

    // 是否显示第三方登录模块
    private boolean showOtherLogin = true;
    /**
     * Name passed to EPassportSdkPlugins.getLoginHook on every result path; it stays null when the
     * fragment has no arguments.
     */
    private String epassportHook;
    /**
     * Recorded by bindThirdPartyAccount; a non-empty value makes each success path offer the token
     * to interceptBindSuccess before normal success handling.
     */
    private String bindToken;
    private int bindType;
    /**
     * Selects the presenter variant used by onLoginRequested and bindThirdPartyAccount;
     * onBindStatus sets "THIRDPARTY_WX", onNationBindStatus sets "THIRDPARTY_NATION", and the
     * default string selects the plain calls.
     */
    private String thirdPartyType = "THIRDPARTY_DEFAULT";
    /**
     * True after a voice code request and false after an SMS request; onVerificationSent resets
     * the mobile countdown only when it is false.
     */
    private boolean captchaPending = false;
    /**
     * Returns without effect when LifecycleUtils reports the activity as unusable, so finish is
     * only called on a live activity.
     */
    private void closeActivity() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Options go into the arguments bundle rather than fields, so they are still present when
     * Android recreates the fragment; onCreate unpacks them.
     */
    public static EPassportLoginFragment newInstanceWithOptions(boolean showIntercode, boolean rememberPw, boolean showOtherLogin, boolean hideClose, String epassporthook) {
        EPassportLoginFragment fragment = new EPassportLoginFragment();

        Bundle bundle = new Bundle();

        bundle.putBoolean(KEY_REMEMBER_PW, rememberPw);
        bundle.putBoolean(KEY_SHOW_INTERCODE, showIntercode);
        bundle.putBoolean(KEY_SHOW_OTHER_LOGIN, showOtherLogin);
        bundle.putBoolean(HIDE_CLOSE_KEY, hideClose);
        bundle.putString("epassport_hook", epassporthook);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Negative-button handler of the dialog in onMessageShown: it opens sign-up and then closes
     * this login activity.
     */
    private void goToSignUp(DialogInterface dialog, int which) {
        EPassportSdkManager.startSignUpActivity(getContext());
        closeActivity();
    }

    public static EPassportLoginFragment newInstanceWithDefaults() {
        // No country-code input, remember-password taken from the theme, and the third-party block
        // shown only when ThirdPartyHelper reports it is initialized.
        return newInstance(false, BizThemeManager.theme.isRememberPassword(), ThirdPartyHelper.isInitialized());
    }

    public static EPassportLoginFragment newInstance(boolean showIntercode, boolean rememberPw, boolean showOtherLogin) {
        // Fixes the close button as visible and the hook name as "epassport".
        return newInstanceWithOptions(showIntercode, rememberPw, showOtherLogin, false, "epassport");
    }


    private void onCloseClicked(Void aVoid) {
        // A true result from the hook vetoes the close.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptClose(getFragmentActivity())) {
            return;
        }
        closeActivity();
    }

    /**
     * 设置各登录页的登录按钮文案
     */
    private void propagateAccount(String text) {
        // The adapter is built in initViews, so a call before the view exists does nothing.
        if (pagerAdapter == null || pagerAdapter.getFragments() == null) {
            return;
        }
        for (Fragment fragment : pagerAdapter.getFragments()) {
            // Only mobile and account pages receive the text; other fragment types in the adapter
            // are skipped.
            if (fragment instanceof EPassportMobileLoginFragment) {
                ((EPassportMobileLoginFragment) fragment).setLoginButtonText(text);
            } else if (fragment instanceof EPassportAccountLoginFragment) {
                ((EPassportAccountLoginFragment) fragment).setLoginButtonText(text);
            }
        }
    }

    private void resetMobileFragment() {
        if (pagerAdapter == null || pagerAdapter.getFragments() == null) {
            return;
        }
        for (Fragment fragment : pagerAdapter.getFragments()) {
            // Every mobile page in the adapter has its countdown reset.
            if (fragment instanceof EPassportMobileLoginFragment) {
                ((EPassportMobileLoginFragment) fragment).resetCountdown();
            }
        }
    }

    /**
     * Account page submissions arrive here. After a WeChat bind prompt, the WeChat auth code goes
     * with the password; after a national-certificate prompt, that auth code goes instead;
     * otherwise a plain password login runs.
     */
    protected void onLoginRequested(String account, String password, boolean remember, int loginMode) {
        if (thirdPartyType.equals("THIRDPARTY_WX") && wxLoginPresenter != null) {
            loginPresenter.loginWithPasswordScene(account, password, remember, loginMode, wxLoginPresenter.getAuthCode());

        } else if (thirdPartyType.equals("THIRDPARTY_NATION") && nationLoginPresenter != null) {
            loginPresenter.loginWithPasswordExt(account, password, remember, loginMode, nationLoginPresenter.getNationAuthCode());

        } else {
            loginPresenter.loginWithPassword(account, password, remember, loginMode);
        }
    }

    protected void bindThirdPartyAccount(int bindType, String bindToken, String mobile, String mobileCode) {
        // Stored before the request so later success callbacks (onTokenReceived, the account
        // chooser, onActivityResult) can pass them to interceptBindSuccess.
        this.bindType = bindType;
        this.bindToken = bindToken;
        if (thirdPartyType.equals("THIRDPARTY_WX") && wxLoginPresenter != null) {
            loginPresenter.registerByMobileWithSwitch(bindType, bindToken, mobile, mobileCode, wxLoginPresenter.getAuthCode());
        } else if (thirdPartyType.equals("THIRDPARTY_NATION") && nationLoginPresenter != null) {
            loginPresenter.loginByMobileWithSwitch(bindType, bindToken, mobile, mobileCode, nationLoginPresenter.getNationAuthCode());
        } else {
            loginPresenter.registerByMobileCode(bindType, bindToken, mobile, mobileCode);
        }
    }

    private void handleRegisterClick() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The SDK sign-up activity opens only when the hook's onRegisterStart returns false.
        if (!EPassportSdkPlugins.getLoginHook(epassportHook).onRegisterStart(getActivity())) {
            EPassportSdkManager.startSignUpActivity(getContext());
        }
    }

    /**
     * Called from onViewCreated, after onCreate has read the arguments and built the presenters,
     * so the adapter and the visibility choices below use the final option values.
     */
    protected void initViews(View view) {

        pagerAdapter = new TitlePagerAdapter(getChildFragmentManager(), showIntercode, rememberPassword, epassportHook);
        pagerAdapter.setAccountLoginListener(this::onLoginRequested);
        pagerAdapter.setMobileLoginListener(new OnMobileLoginListener() {
            @Override
            public void onCaptchaRequested(int countryCode, String mobileNumber) {
                // SMS request: clearing the flag lets onVerificationSent reset the countdown.
                captchaPending = false;
                loginPresenter.sendSmsCode(countryCode, mobileNumber);
            }

            @Override
            public void onVoiceCodeRequested(int countryCode, String mobileNumber) {
                // Voice request: setting the flag keeps onVerificationSent from resetting the
                // countdown.
                captchaPending = true;
                loginPresenter.sendVoiceCode(countryCode, mobileNumber);
            }

            @Override
            public void onMobileLogin(int bindType, String bindToken, String mobileNumber, String verificationCode) {

                bindThirdPartyAccount(bindType, bindToken, mobileNumber, verificationCode);
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.login_view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabIndicator) view.findViewById(R.id.title_ti);
        // Links the tab titles to the pager so that switching tabs changes pages.
        tabIndicator.setViewPager(viewPager);

        closeButton = (ImageView) view.findViewById(R.id.close_btn);
        //设置了隐藏
        if (hideClose) {
            closeButton.setVisibility(View.GONE);

        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        // 防止用户多次点击按钮
        RxView.clicks(closeButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onCloseClicked(aVoid));

        registerWarningView = (TextView) view.findViewById(R.id.register_warning_tv);
        // Unthrottled click path; when the warning is enabled, the RxView subscription below also
        // routes taps to handleRegisterClick.
        registerWarningView.setOnClickListener(this::onRegisterWarningClick);

        if (BizThemeManager.theme.isRegisterWarningEnabled()) {
            registerWarningView.setVisibility(View.VISIBLE);
            registerWarningView.setClickable(true);
            RxView.clicks(registerWarningView).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onRegisterWarningTap(aVoid));
            registerWarningView.setTextColor(BizThemeManager.theme.getWarningColor());
        } else {
            registerWarningView.setVisibility(View.GONE);
        }

        thirdPartyLayout = (LinearLayout) view.findViewById(R.id.third_party_layout);
        // Initial visibility comes from the arguments; onBindStatus and onNationBindStatus can
        // change it later.
        if (showOtherLogin) {
            thirdPartyLayout.setVisibility(View.VISIBLE);
        } else {
            thirdPartyLayout.setVisibility(View.GONE);
        }

        ConstraintLayout wxLoginLayout = (ConstraintLayout) view.findViewById(R.id.wx_login_layout);
        // The WeChat and national-certificate blocks are each toggled by their own
        // ThirdPartyHelper flag, independently of each other.
        if (ThirdPartyHelper.isWxLoginEnabled()) {
            wxLoginLayout.setVisibility(View.VISIBLE);
        } else {
            wxLoginLayout.setVisibility(View.GONE);
        }

        ConstraintLayout nationLoginLayout = (ConstraintLayout) view.findViewById(R.id.nation_login_layout);
        if (ThirdPartyHelper.isNationLoginEnabled()) {
            nationLoginLayout.setVisibility(View.VISIBLE);
        } else {
            nationLoginLayout.setVisibility(View.GONE);
        }

        RxView.clicks(view.findViewById(R.id.wx_login_icon)).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onWechatLoginIconClick(aVoid));
        RxView.clicks(view.findViewById(R.id.nation_login_icon)).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onNationLoginIconClick(aVoid));
        wxInfoView = (TextView) view.findViewById(R.id.wx_info_layout);
        // Each translate call takes a text key and fallback text.
        wxInfoView.setText(EpassportTextUtils.translate("ep_sdk_login_bind_wechat", "请登录您的账号与微信绑定，以便下次使用微信登录"));
        ((TextView) view.findViewById(R.id.wx_login_text)).setText(EpassportTextUtils.translate("ep_sdk_wechat_login", "微信登录"));
        ((TextView) view.findViewById(R.id.nation_login_text)).setText(EpassportTextUtils.translate("ep_sdk_national_eid_login", "国家网证登录"));

        registerWarningView.setText(EpassportTextUtils.translate("ep_sdk_register_account", getString(R.string.epassport_account_register)));
    }

    private void onRegisterWarningTap(Void aVoid) {
        handleRegisterClick();
    }

    private void onRegisterWarningClick(View view) {
        handleRegisterClick();
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginStart2() {
        // Delegates to onLoginStart, which does nothing here.
        onLoginStart();
    }

    @Override
    public void onNationStart() {
    }

    @Override
    public void onSwitchError(Throwable throwable) {
        EPassportSdkPlugins.getLoginHook(epassportHook).interceptSwitchError(getActivity(), throwable);
    }

    @Override
    public void onMobileSwitchInfo(MobileInfoNew mobileInfo, MobileSwitchResponse response, String s, String bindToken) {

        // Opens the account chooser as a child fragment; its callback follows the same order as
        // onTokenReceived: bind interception first, then the hook's onLoginSuccess, and otherwise
        // a toast and finish.
        EPassportChoseAccountFragment.showAccountChooser(getChildFragmentManager(), null, mobileInfo, response, s, bindToken, new EPassportChoseAccountLoginCallBack() {
            @Override
            public boolean onSuccess(TokenBaseModel token) {

                // Success is handled only while attached to a FragmentActivity; the callback still
                // returns true when detached.
                if (getActivity() instanceof FragmentActivity) {
                    if (!TextUtils.isEmpty(EPassportLoginFragment.this.bindToken) && EPassportSdkPlugins.getLoginHook(epassportHook).interceptBindSuccess(getFragmentActivity(), token, bindType, EPassportLoginFragment.this.bindToken)) {
                        return true;
                    }
                    if (!EPassportSdkPlugins.getLoginHook(epassportHook).onLoginSuccess(getFragmentActivity(), token)) {
                        showToastMessage(EpassportTextUtils.translate("ep_sdk_login_successfully", getString(R.string.epassport_login_success)));
                        getActivity().finish();
                    }
                }
                return true;
            }

            @Override
            public boolean onFailure(Throwable throwable) {
                // The hook may claim the error; otherwise only a ServerException produces a toast,
                // and other throwable types show nothing.
                if (!EPassportSdkPlugins.getLoginHook(epassportHook).interceptMobileError(getFragmentActivity(), throwable)) {
                    if (throwable instanceof ServerException) {
                        showToastMessage(((ServerException) throwable).getErrorMessage());
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onMobileError(Throwable throwable) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // A true return from the hook suppresses the server message toast.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptMobileError(getActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToastMessage(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onVerificationSent() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Shows the sent-code toast unless the hook claims the event; the countdown check below
        // runs in both cases.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptVerificationSent(getActivity())) {
            // do nothing
        } else {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_sms_sent", getString(R.string.epassport_login_send_sms_success)));
        }
        // Example: after onVoiceCodeRequested, captchaPending is true, so the mobile countdown
        // keeps running; after an SMS request it restarts.
        if (!captchaPending) {
            resetMobileFragment();
        }
    }

    @Override
    public void onAccountInfo(AccountInfoNew info, String token) {

        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // Set before launching, so a token that arrives while the account activity is open is
        // deferred rather than finishing this activity.
        awaitingActivityResult = true;

        Intent intent = new Intent(getContext(), ManagerHelper.getManager().getActivityClass());
        intent.putExtra("INTENT_KEY_ACCOUNT_INFO", info);
        intent.putExtra("INTENT_KEY_ACCOUNT_TOKEN", token);
        // Started through the host activity with REQUEST_CODE_LOGIN, carrying the account info and
        // token as extras.
        getFragmentActivity().startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void onVerificationSentHook() {
        // Forwards to the hook only; no toast or countdown logic runs here, unlike
        // onVerificationSent.
        EPassportSdkPlugins.getLoginHook(epassportHook).handleVerificationSent(getActivity());
    }

    @Override
    public void onTokenReceived(TokenBaseModel o) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // 账号页面打开期间先保存token，待其返回后在onActivityResult中处理
        if (awaitingActivityResult) {
            // Example: onAccountInfo sets the flag, a token arrives, it is saved and the flag
            // cleared; onActivityResult later dispatches it, while any further token is handled
            // immediately.
            pendingToken = o;
            awaitingActivityResult = false;
            return;
        }

        String loginSuccess = EpassportTextUtils.translate("ep_sdk_login_successfully", getString(R.string.epassport_login_success));
        // With a bind in progress, the hook can claim the token as a bind success, which ends
        // handling here.
        if (!TextUtils.isEmpty(bindToken) && EPassportSdkPlugins.getLoginHook(epassportHook).interceptBindSuccess(getFragmentActivity(), o, bindType, bindToken)) {
            return;
        }
        // A true result means the hook handled success itself, so the activity is left open.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).onLoginSuccess(getFragmentActivity(), o)) {

        } else {
            // An empty translation skips the toast but the activity still finishes.
            if (!TextUtils.isEmpty(loginSuccess)) {
                showToastMessage(loginSuccess);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onLoginError(Throwable t) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptLoginError(getActivity(), t)) {
            return;
        }
        if (t instanceof ServerException) {
            showToastMessage(((ServerException) t).getErrorMessage());
        }
    }

    @Override
    public void onLoginFailure(Throwable throwable) {
        // The hook goes first; a ServerException with an empty message falls back to the WeChat
        // failure text, and other throwable types produce no toast.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).onLoginFailure(getActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            if (TextUtils.isEmpty(serverException.getErrorMessage())) {
                ToastUtil.showToast(getFragmentActivity(), EpassportTextUtils.translate("ep_sdk_wechat_login_failed", "微信登录失败"));
            } else {
                ToastUtil.showToast(getFragmentActivity(), serverException.getErrorMessage());
            }

        }
    }

    @Override
    public void hideLoading() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showProgress(true);
    }

    @Override
    public void onLoginEnd() {
        EPassportSdkPlugins.getLoginHook(epassportHook).interceptLoginEnd(getActivity());

    }

    @Override
    public void showLoading() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onMessageShown(String message) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptAccountNotExist(getActivity(), message)) {
            return;
        }
        // The "go to register" button calls goToSignUp; the "change phone number" button has no
        // listener and only dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(EpassportTextUtils.translate("ep_sdk_account_does_not_exist", "帐号不存在"))
                .setMessage(message)
                .setNegativeButton(EpassportTextUtils.translate("ep_sdk_go_to_register", "去注册"), this::goToSignUp)
                .setPositiveButton(EpassportTextUtils.translate("ep_sdk_change_phone_number", "更换手机号"), null)
                .show();
    }

    @Override
    public void onAccountError(Throwable throwable) {
        EPassportSdkPlugins.getLoginHook(epassportHook).interceptAccountError(getActivity(), throwable);
    }


    @Override
    public void onDestroy() {
        // Releases the presenter created in onCreate for each login path before calling super.
        loginPresenter.onDestroy();
        wxLoginPresenter.onDestroy();
        nationLoginPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state to each of the three presenters.
        loginPresenter.showLoading(hidden);
        wxLoginPresenter.showLoading(hidden);
        nationLoginPresenter.showLoading(hidden);
    }

    @Override
    public void onPause() {
        loginPresenter.onPause();
        wxLoginPresenter.onPause();
        nationLoginPresenter.onPause();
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

        // Inflated without attaching; onViewCreated then wires the views through initViews.
        return inflater.inflate(R.layout.epassport_fragment_login_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, showOtherLogin keeps its default of true, the other flags stay false,
        // and epassportHook stays null.
        Bundle args = getArguments();
        if (args != null) {
            rememberPassword = args.getBoolean(KEY_REMEMBER_PW);
            showIntercode = args.getBoolean(KEY_SHOW_INTERCODE);
            showOtherLogin = args.getBoolean(KEY_SHOW_OTHER_LOGIN);
            hideClose = args.getBoolean(HIDE_CLOSE_KEY);
            epassportHook = args.getString("epassport_hook");
        }

        // Each presenter receives this fragment as its view, so its callbacks land in the methods
        // above.
        loginPresenter = new EPassportLoginPresenter(this);
        wxLoginPresenter = new EPassportWXLoginPresentDelegate(this, EPassportSdkManager.getThirdBindType(), EPassportSdkManager.getScanUri());
        nationLoginPresenter = new EPassportNationLoginPresentDelegate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The enter and exit calls bracket the whole body, including early-out paths below.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // The instanceof check also fails when the fragment is detached and getFragmentActivity
        // returns null.
        if (requestCode == REQUEST_CODE_LOGIN && getFragmentActivity() instanceof FragmentActivity) {
            // Only a token deferred by onTokenReceived is dispatched; without one, the result is
            // ignored. The order matches onTokenReceived: bind interception, then onLoginSuccess,
            // then toast and finish.
            if (pendingToken != null) {
                //将token分发出去
                if (!TextUtils.isEmpty(bindToken) && EPassportSdkPlugins.getLoginHook(epassportHook).interceptBindSuccess(getFragmentActivity(), pendingToken, bindType, bindToken)
                    ) {

                } else if (!EPassportSdkPlugins.getLoginHook(epassportHook).onLoginSuccess(getFragmentActivity(), pendingToken)) {
                    showToastMessage(EpassportTextUtils.translate("ep_sdk_login_successfully", getString(R.string.epassport_login_success)));
                    getActivity().finish();
                }
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void showToast(@StringRes int resId) {
        ToastUtil.showToastSafely(getContext(),getString(resId));
    }

    @Override
    public void onLoginSuccess(TokenBaseModel model) {

        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // Third-party login success; the hook may take it over, otherwise the fragment shows a
        // toast and finishes.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptThirdPartyLoginSuccess(getActivity(), model)) {
            return;
        }
        showToastMessage(EpassportTextUtils.translate("ep_sdk_login_successfully", getString(R.string.epassport_login_success)));
        getActivity().finish();
    }

    @Override
    public void onLoginMessage(String authCode) {
        // Empty auth codes are ignored; others go to the WeChat presenter tagged
        // "WECHAT_MOBILE_APP".
        if (TextUtils.isEmpty(authCode)) {
            return;
        }
        wxLoginPresenter.onWxResult("WECHAT_MOBILE_APP", authCode);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }



    private void onWechatLoginIconClick(Void aVoid) {
        wxLoginPresenter.startLogin();
    }

    @Override
    public void onBindStatus(String bindToken, boolean isBound) {
        // Updated even when the view does not exist yet, so a later initViews uses the new
        // visibility.
        showOtherLogin = !isBound;

        if (thirdPartyLayout == null) {
            return;
        }
        if (isBound) {
            thirdPartyLayout.setVisibility(View.GONE);
        } else {
            thirdPartyLayout.setVisibility(View.VISIBLE);
        }
        // Relabels the login buttons to login-and-bind and switches thirdPartyType, so the next
        // password or mobile login carries the WeChat auth code.
        propagateAccount(EpassportTextUtils.translate("ep_sdk_login_and_bind", getString(R.string.epassport_login_bind_text)));
        this.thirdPartyType = "THIRDPARTY_WX";

        wxInfoView.setVisibility(View.VISIBLE);
        wxInfoView.setText(EpassportTextUtils.translate("ep_sdk_login_bind_wechat", "请登录您的账号与微信绑定，以便下次使用微信登录"));

    }

    /**
     * Created in onCreate alongside the other two presenters.
     */
    private IEPassportNationLoginPresenter nationLoginPresenter;

    private void onNationLoginIconClick(Void aVoid) {
        nationLoginPresenter.startNationAuth();
    }

    @Override
    public void onNationSuccess(TokenBaseModel model) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        if (!EPassportSdkPlugins.getLoginHook(epassportHook).interceptNationSuccess(getActivity(), model)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_login_successfully", getString(R.string.epassport_login_success)));
            getActivity().finish();
        }
    }

    @Override
    public void onNationFailure(Throwable throwable) {
        // Same order as onLoginFailure, with a fixed national-certificate failure text when the
        // server message is empty.
        if (EPassportSdkPlugins.getLoginHook(epassportHook).interceptNationFailure(getActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            if (TextUtils.isEmpty(serverException.getErrorMessage())) {
                ToastUtil.showToast(getFragmentActivity(), "国家网证登录失败");
            } else {
                ToastUtil.showToast(getFragmentActivity(), serverException.getErrorMessage());
            }

        }
    }


    @Override
    public void onNationBindStatus(String s, boolean isBound) {
        // Mirrors onBindStatus for the national certificate; it reuses wxInfoView to show the bind
        // prompt.
        showOtherLogin = !isBound;
        if (thirdPartyLayout == null) {
            return;
        }
        if (isBound) {
            thirdPartyLayout.setVisibility(View.GONE);
        } else {
            thirdPartyLayout.setVisibility(View.VISIBLE);
        }
        propagateAccount(EpassportTextUtils.translate("ep_sdk_login_and_bind", getString(R.string.epassport_login_bind_text)));
        this.thirdPartyType = "THIRDPARTY_NATION";

        wxInfoView.setVisibility(View.VISIBLE);
        wxInfoView.setText(EpassportTextUtils.translate("ep_sdk_login_bind_national_credential", "请登录您的账号与国家网证绑定，以便下次使用国家网证登录"));
    }

    @Override
    public void onNationAuthResult(String bindToken, String authCode) {
        // Both values must be non-empty; the national login then starts with the channel tag
        // "CT_DID_APP".
        if (!TextUtils.isEmpty(bindToken) && !TextUtils.isEmpty(authCode)) {
            nationLoginPresenter.startNationLogin("CT_DID_APP", bindToken, authCode);
        }
    }
}
