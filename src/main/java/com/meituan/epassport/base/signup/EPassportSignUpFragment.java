/*
 * Shows a phone-number sign-up form: a country-code dropdown on the phone field, an SMS code field
 * with an embedded request button, a submit button and an optional link to login. User actions go
 * to an EPassportSignUpPresenter created in onCreate. The presenter calls back through the
 * IEPassportSignUpView methods to show loading, start the 60-second resend countdown, or report
 * success and errors. Plugin hooks from EPassportSdkPlugins get the first chance to handle each
 * outcome. The chosen international code lives in interCode, and title, subtitle and showLogin
 * must be set before the view is built, since initViews reads them once.
 */
package com.meituan.epassport.base.signup;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class EPassportSignUpFragment extends BaseFragment implements EPassportFormEditText.EditTextChange, IEPassportSignUpView {

    /**
     * Server error code that makes onSignUpError open a dialog offering to go to login instead of
     * showing a plain toast.
     */
    private static final int USER_EXISTS_ERROR_CODE = 1047;
    private EPassportFormEditText phoneEditText;
    private EPassportFormEditText captchaEditText;
    private TextView captchaButton;
    private TextView submitButton;
    private PrivacyView privacyView;
    /**
     * Resend countdown. It is replaced on each successful send and cancelled in onDestroy, so no
     * tick touches the views after the fragment is gone.
     */
    private CaptchaTimer captchaTimer;

    private EPassportSignUpPresenter presenter;
    /**
     * International dialing code sent with every request. It starts from the SDK default and is
     * replaced by onInterCodeSelected.
     */
    private int interCode = EPassportSdkManager.getInterCode();
    /**
     * Controls whether the go-to-login text is visible. Only initViews reads it, so it must be set
     * before the view is created.
     */
    private boolean showLogin = true;
    private String subtitle;
    private String title;

    /**
     * Counts down 60 seconds in 1-second steps, disabling the captcha button and showing the
     * seconds left, then re-enables it with a retry label. It holds the fragment weakly so a
     * running timer does not keep a destroyed fragment alive.
     */
    private static class CaptchaTimer extends CountDownTimer {

        private static final long COUNTDOWN_MILLIS = 60 * 1000;
        private static final long COUNTDOWN_INTERVAL_MILLIS = 1000;
        private final WeakReference<EPassportSignUpFragment> fragmentRef;

        public CaptchaTimer(EPassportSignUpFragment fragment) {
            super(COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL_MILLIS);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onFinish() {
            if (fragmentRef == null) {
                return;
            }

            EPassportSignUpFragment fragment = fragmentRef.get();

            // The fragment has already been collected, so there is nothing to update.
            if (fragment == null) {
                return;
            }

            // Translated get-again label, falling back to the app string resource.
            fragment.captchaButton.setText(EpassportTextUtils.translate("ep_sdk_retrieve_again",  fragment.getString(R.string.epassport_sign_up_reget_mv)));
            fragment.captchaButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.epassport_sign_up_color_get_captcha));
            fragment.captchaButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef == null) {
                return;
            }

            EPassportSignUpFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }
            fragment.captchaButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.color_999999));
            fragment.captchaButton.setEnabled(false);
            final HashMap<String, Object> extra = new HashMap<>();
            extra.clear();
            // Whole seconds left, truncated: 59,400 ms shows 59.
            final long left = millisUntilFinished / 1000;
            extra.put("time", left);
            // The count goes both into the translation as the time parameter and into the fallback
            // format string.
            fragment.captchaButton.setText(EpassportTextUtils.translateWithParams("ep_sdk_retry_after_seconds_s",  extra,  String.format(fragment.getString(R.string.epassport_sign_up_reget_mv_time), left)));
        }
    }

    /**
     * Sends the SMS code request only when the phone field is non-empty. Spaces are stripped, so
     * input typed as "12 34" goes out as "1234".
     */
    @SuppressWarnings("unused")
    private void requestCaptcha() {
        if (!checkPhone(phoneEditText)) {
            return;
        }
        String phone = phoneEditText.getText().replace(" ", "");
        presenter.sendCaptcha(interCode, phone);
    }

    /**
     * Builds the fragment with its header texts and login-link flag set before any view exists.
     */
    public static EPassportSignUpFragment newInstance(String title, String subtitle, boolean showLogin) {
        EPassportSignUpFragment fragment = new EPassportSignUpFragment();
        fragment.setShowLogin(showLogin);
        fragment.setTitle(title);
        fragment.setSubtitle(subtitle);
        return fragment;
    }

    /**
     * Builds the country-code dropdown placed left of the phone field. It shows the current code
     * name, a 12dp arrow on the right and 5dp padding, and picking an item updates interCode.
     */
    private View createCountryCodeView() {
        final List<MobileDropModel> data = EPassportConstants.mobileDropModels;
        final EPassportDropDown<MobileDropModel> dropDown = new EPassportDropDown<>(getFragmentActivity());
        dropDown.setData(data);
        dropDown.setText(EPassportSdkManager.getInterCodeShowName());
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        int iconWh = DensityUtil.dp2px(getContext(), 12);
        dropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getDrawable can return null, so the arrow is attached only when it loaded. Bounds must
        // be set because setCompoundDrawables does not size the drawable itself.
        Drawable arrowDown = ContextCompat.getDrawable(getContext(), R.drawable.epassport_dropdown_arrow);
        if (arrowDown != null) {
            arrowDown.setBounds(0, 0, iconWh, iconWh);
            dropDown.setCompoundDrawables(null, null, arrowDown, null);
        }

        int padding = DensityUtil.dp2px(getContext(), 5);
        dropDown.setPadding(padding, padding, padding, padding);

        dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropDown(dropDown, v);
            }
        });

        dropDown.setOnItemClickListener(item -> onInterCodeSelected(dropDown, item));

        return dropDown;
    }

    /**
     * Returns early if the activity is gone or a sign-up hook consumes the click; otherwise opens
     * the SDK login activity.
     */
    @SuppressWarnings("unused")
    private void onLoginClick(View v) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        if (EPassportSdkPlugins.getSignUpHook().interceptLoginClick(getActivity())) {
            return;
        }

        EPassportSdkManager.startLoginActivity(getContext());
    }

    /**
     * Enter on the captcha field submits only while the submit button is enabled, and the key-down
     * is consumed either way. Other keys, and Enter key-up, return false and pass through.
     */
    @SuppressWarnings("unused")
    private boolean onCaptchaKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (submitButton.isEnabled()) {
                submitRegister();
            }
            return true;
        }
        return false;
    }

    /**
     * A click on a view that is already selected just clears the selection instead of reopening
     * the list; otherwise the list is shown.
     */
    private static void toggleDropDown(EPassportDropDown<MobileDropModel> dropDown, View view) {
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            dropDown.showDropDown();
        }
    }

    /**
     * Ignores items of other types. For a MobileDropModel, the shown text becomes its code and
     * interCode becomes its type value.
     */
    private void onInterCodeSelected(EPassportDropDown<MobileDropModel> dropDown, Object item) {
        if (item instanceof MobileDropModel) {
            MobileDropModel model = (MobileDropModel) item;
            dropDown.setText(model.getCode());
            this.interCode = model.getType();
        }
    }

    /**
     * Sends the typed code and the space-stripped phone with the current interCode. Unlike
     * requestCaptcha, no phone check is made here.
     */
    private void submitRegister() {
        String captcha = captchaEditText.getText();
        String phone = phoneEditText.getText().replace(" ", "");
        presenter.signUp(interCode, phone, captcha);
    }

    /**
     * Returns false for a missing field, or for a phone that is empty after removing spaces, and
     * shows a translated error on the field in that second case. Input of only spaces counts as
     * empty.
     */
    boolean checkPhone(EPassportFormEditText editText) {
        if (editText == null) {
            return false;
        }

        String phone = editText.getText().replace(" ", "");

        if (TextUtils.isEmpty(phone)) {
            editText.setErrorMsg(EpassportTextUtils.translate("ep_sdk_phone_not_entered", editText.getContext().getString(R.string.epassport_register_error_need_phone)));
            editText.showError();
            return false;
        }
        return true;
    }

    /**
     * Wires all views once per view creation. It must run after onCreate, because the listeners it
     * sets call the presenter. The captcha button is created in code here.
     */
    protected void initViews(View view) {
        SimpleActionBar actionBar = view.findViewById(R.id.title_bar);
        TextView title = (TextView) view.findViewById(R.id.title_view);
        TextView subtitle = (TextView) view.findViewById(R.id.title_view_small);
        // An empty title keeps whatever text the layout defines, while an empty subtitle hides its
        // view.
        if(!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        }
        if(TextUtils.isEmpty(this.subtitle)) {
            subtitle.setVisibility(View.GONE);
        }else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(this.subtitle);
        }
        phoneEditText = (EPassportFormEditText) view.findViewById(R.id.user_register_phone);
        captchaEditText = (EPassportFormEditText) view.findViewById(R.id.user_register_captcha);
        submitButton = (TextView) view.findViewById(R.id.user_register_button_submit);

        submitButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        TextView loginText = (TextView) view.findViewById(R.id.user_register_login);
        privacyView = view.findViewById(R.id.privacy_view);

        submitButton.setText(EpassportTextUtils.translate("ep_sdk_register", "注册"));
        // The second phrase is wrapped in an HTML font tag so it shows in another colour, and
        // Html.fromHtml turns it into styled text.
        String html = String.format("%s <font color=\"#FE8C00\">%s</font>", EpassportTextUtils.translate("ep_sdk_do_you_already_have_an_account", "已有账号？"), EpassportTextUtils.translate("ep_sdk_go_login", "去登录"));
        loginText.setText(Html.fromHtml(html));
        if (showLogin) {
            loginText.setVisibility(View.VISIBLE);
        } else {
            loginText.setVisibility(View.GONE);
        }

        captchaButton = new TextView(getContext());

        LinearLayout.LayoutParams captchaLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        captchaLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        captchaButton.setLayoutParams(captchaLayoutParams);
        captchaButton.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_sign_up_color_get_captcha));
        // Stays disabled until onAfterTextChanged sees a non-empty phone.
        captchaButton.setEnabled(false);
        captchaButton.setTextSize(14);
        captchaButton.setText(EpassportTextUtils.translate("ep_sdk_get_verification_code", StringUtils.getAppString(R.string.epassport_retrieve_code)));
        captchaEditText.addRightView(captchaButton);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });

        // The country-code dropdown sits on the left of the phone input.
        phoneEditText.addLeftView(createCountryCodeView());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick(v);
            }
        });

        // Both fields report to onAfterTextChanged, which refreshes the captcha button from the
        // phone field.
        phoneEditText.setTextChangeListener(this);
        captchaEditText.setTextChangeListener(this);
        captchaEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return onCaptchaKey(v, keyCode, event);
            }
        });


        actionBar.setupBackNavigation();

        // Ties the submit button's state to the privacy view and both input fields.
        StateObservable.create()
                .addObservable(privacyView)
                .addObservable(phoneEditText.getEditText())
                .addObservable(captchaEditText.getEditText())
                .bindView(submitButton);
        phoneEditText.setContentViewHint(EpassportTextUtils.translate("ep_sdk_input_phone_number", "输入手机号"));
        phoneEditText.setLabelViewText(EpassportTextUtils.translate("ep_sdk_phone_number", "手机号"));
        captchaEditText.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_sms_code", "输入短信验证码"));
        captchaEditText.setLabelViewText(EpassportTextUtils.translate("ep_sdk_verification_code", "验证码"));
    }

    /**
     * Runs the hooks in order: the phone-aware hook first, then the plain one. If either returns
     * true, the success toast is skipped.
     */
    @Override
    public void onSignUpSuccess(TokenBaseModel model) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        String phone = phoneEditText.getText().replace(" ", "");
        if (EPassportSdkPlugins.getSignUpHook().onSignUpSuccessWithPhone(getActivity(), model, interCode, phone)) {
            return;
        }

        if (EPassportSdkPlugins.getSignUpHook().onSignUpSuccess(getActivity(), model)) {
            return;
        }

        ToastUtil.showToast(getContext(), EpassportTextUtils.translate("ep_sdk_merchant_registration_success", getString(R.string.epassport_register_success)));
    }

    /**
     * Called when the SMS code request fails. A hook may consume the error; otherwise a
     * ServerException shows its server message, other errors show their own message, and null
     * shows nothing.
     */
    @Override
    public void onRequestError(Throwable e) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        if (EPassportSdkPlugins.getSignUpHook().onSendSmsFailed(getActivity(), e)) {
            return;
        }

        if (e instanceof ServerException) {
            showToastMessage(((ServerException) e).getErrorMessage());
        } else if (e != null) {
            showToastMessage(e.getMessage());
        }
    }

    /**
     * Notifies the hook, shows a toast, then restarts the countdown. Any older timer is cancelled
     * first, so two timers never write to the button.
     */
    @Override
    public void onCaptchaSent() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        EPassportSdkPlugins.getSignUpHook().onSendSmsSuccess(getActivity());


        if (getContext() != null) {
            ToastUtil.showToast(getContext(), EpassportTextUtils.translate("ep_sdk_verification_code_sent_successfully", StringUtils.getAppString(R.string.epassport_sms_send_success)));
        }

        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        captchaTimer = new CaptchaTimer(this);
        captchaTimer.start();
    }

    /**
     * The presenter exists from onCreate, before initViews wires the listeners that use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportSignUpPresenter(this);
    }

    /**
     * Cancels the timer before teardown. presenter.onDestroy then clears its subscriptions, so
     * pending responses are not delivered.
     */
    @Override
    public void onDestroy() {
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_sign_up_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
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
     * Re-enables submit before the lifecycle check, so the button state is restored even when
     * nothing else is shown.
     */
    @Override
    public void onSignUpError(Throwable e) {
        submitButton.setEnabled(true);

        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // 以上预处理插件，拦截了错误处理
        if (EPassportSdkPlugins.getSignUpHook().onSignUpFailure(getActivity(), e)) {
            return;
        }

        // The do-while(false) acts as a block that break leaves early. Non-server errors show
        // nothing, the user-exists code shows a dialog, and any other server error shows a toast
        // with its message.
        do {
            if (!(e instanceof ServerException)) {
                break;
            }

            if (((ServerException) e).getCode() == USER_EXISTS_ERROR_CODE) {
                // The positive button opens login via onGoLoginClick. The negative button has no
                // listener and only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("温馨提示")
                        .setMessage(((ServerException) e).message)
                        .setPositiveButton(
                                "去登录",
                                this::onGoLoginClick
                        )
                        .setNegativeButton("更换手机号", null)
                        .create()
                        .show();
                break;
            }
            ToastUtil.showToast(getContext(), ((ServerException) e).message);
        } while (false);
    }

    private void onGoLoginClick(DialogInterface dialog, int which) {
        EPassportSdkManager.startLoginActivity(getContext());
    }

    @SuppressWarnings("unused")
    public void setShowLogin(boolean showLogin) {
        this.showLogin = showLogin;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        updateCaptchaButton();
    }

    /**
     * Enables the captcha button whenever the phone field has content. This can re-enable it
     * during a countdown, and the next tick disables it again.
     */
    private void updateCaptchaButton() {
        captchaButton.setEnabled(phoneEditText.isNotEmpty());
    }
}
