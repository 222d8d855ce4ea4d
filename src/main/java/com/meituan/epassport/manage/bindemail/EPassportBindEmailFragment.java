/*
 * Runs the first-time email binding screen: the user enters an email, requests a code with the
 * countdown button, and submits both with the bind button. Input is trimmed and format-checked
 * locally before each request to EPassportRebindEmailPresenter, which reports back through the
 * IEPassportRebindEmailView callbacks here. Failures and success are offered first to the
 * bind-email hook from EPassportManagerPlugins, and the default toast or finish only runs when the
 * hook returns false. If the email is bound to another account, a confirmation dialog resubmits
 * the same parameters with forcebind set to "1".
 */
package com.meituan.epassport.manage.bindemail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 绑定邮箱
 */
public class EPassportBindEmailFragment extends BaseFragment implements IEPassportRebindEmailView {

    private SimpleActionBar actionBar;
    private EPassportFormEditText emailEditText;
    private EPassportFormEditText smsCodeEditText;
    private CountdownButton countdownButton;
    /**
     * Created in onCreate with this fragment as its view and released in onDestroy; every network
     * call goes through it.
     */
    private EPassportRebindEmailPresenter presenter;
    private Button bindButton;

    public static EPassportBindEmailFragment newInstance() {
        return new EPassportBindEmailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new EPassportRebindEmailPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_bind_email, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page-view tracking carries the masked login name from the hosting activity's
        // "mask_login" extra under a "custom" key.
        HashMap<String, Object> val = new HashMap<>();
        Map<String, Object> labMap = new HashMap<String, Object>();
        labMap.put("accountName", getFragmentActivity().getIntent().getStringExtra("mask_login"));
        val.put("custom", labMap);
        StatUtil.trackPageStart("43236121", "c_merchant_ke5umtgw", val);
    }

    private void initViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);
        actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_bind_email", StringUtils.getAppString(R.string.epassport_bind_email)));
        emailEditText = view.findViewById(R.id.et_email);
        emailEditText.setLabelViewText(EpassportTextUtils.translate("ep_sdk_mailbox", StringUtils.getAppString(R.string.epassport_email_number)));
        emailEditText.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_email_address", StringUtils.getAppString(R.string.epassport_input_email_number)));
        smsCodeEditText = view.findViewById(R.id.et_sms_code);
        smsCodeEditText.setLabelViewText(EpassportTextUtils.translate("ep_sdk_verification_code", StringUtils.getAppString(R.string.epassport_email_code)));
        smsCodeEditText.setContentViewHint(EpassportTextUtils.translate("ep_sdk_enter_email_verification_code", StringUtils.getAppString(R.string.epassport_input_email_code_tips)));
        bindButton = view.findViewById(R.id.bindBut);
        bindButton.setText(EpassportTextUtils.translate("ep_sdk_complete", StringUtils.getAppString(R.string.epassport_complete)));
        bindButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        initCountdownButton();
        bindListeners();
    }

    /**
     * Builds the code-request button in code and appends it to the right side of the code field;
     * if that field was not found it returns early and countdownButton stays null, which
     * onNewEmailCodeSent checks for.
     */
    private void initCountdownButton() {
        if (smsCodeEditText == null) {
            return;
        }
        countdownButton = new CountdownButton(getContext());
        // Fixed 110 dp width, converted to pixels for the current screen, centered vertically in
        // the field row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this.getContext(), 110.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(layoutParams);
        countdownButton.setTextColor(BizThemeManager.theme.getThemeColor());
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        countdownButton.setText(EpassportTextUtils.translate("ep_sdk_get_verification_code", StringUtils.getAppString(R.string.epassport_retrieve_code)));
        // throttleFirst keeps the first tap and drops the rest for one second, so taps at 0 ms,
        // 400 ms and 900 ms send one request, while a tap at 1200 ms can send another.
        RxView.clicks(countdownButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onSendCodeClick);
        // When the countdown completes, the listener calls startCountdown, which only calls
        // restoreEnabledIfFinished on the button.
        countdownButton.setCompletionListener(() -> startCountdown());
        smsCodeEditText.addRightView(countdownButton);
    }

    private void bindListeners() {
        actionBar.setupBackNavigation();
        // RxBinding emits the current text on subscribe and then every change, so the code button
        // starts disabled for an empty email field and follows each edit after that.
        RxTextView.textChanges(emailEditText.getEditText())
                .subscribe(this::onEmailChanged);
        RxView.clicks(bindButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBindClick);
        // Ties the bind button's state to the contents of both the email and the code fields.
        StateObservable.create()
                .addObservable(emailEditText.getEditText())
                .addObservable(smsCodeEditText.getEditText())
                .bindView(bindButton);
    }

    private String getEmailInput() {
        return emailEditText.getText().trim();
    }

    private String getCodeInput() {
        return smsCodeEditText.getText().trim();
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
     * The old-email, account-info and verification callbacks of the shared view interface are left
     * empty; this screen reacts only to code-sent, bind, already-bound and change-request results.
     */
    @Override
    public void onSendOldEmailCodeError(Throwable error) {

    }

    @Override
    public void showBizAccount(BizInfoResult result) {

    }

    @Override
    public void onOldEmailCodeSent() {

    }

    @Override
    public void onVerifyOldEmailCodeError(Throwable error) {

    }

    @Override
    public void onAccountInfoError(Throwable error) {

    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * 邮箱已绑定另一个账号
     *
     * @param params  提交的参数
     * @param content msg
     */
    @Override
    public void showAlreadyBoundDialog(Map<String, String> params, String content) {
        EPassportAlreadyBindEmailDialog dialog = new EPassportAlreadyBindEmailDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        dialog.setArguments(args);
        dialog.setButtonClickListener(new EPassportAlreadyBindEmailDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Changes the same params map that was passed in, adding forcebind "1" before
                // submitting it again through the presenter.
                params.put("forcebind", String.valueOf(1));
                presenter.submitBindEmail(params);
            }

            @Override
            public void onCancel() {
                //nothing
            }
        });

        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onSendEmailCodeError(Throwable error) {
        // A true return from the hook means it handled the failure; otherwise only a
        // ServerException shows its message, and any other error shows nothing.
        if (!EPassportManagerPlugins.getBindEmailHook().onSendEmailCodeFailed(getFragmentActivity(), error)) {
            if (error instanceof ServerException) {
                showToastMessage(((ServerException) error).getErrorMessage());
            }
        }
    }


    /**
     * Validates the trimmed email before asking the presenter to send a code; an invalid address
     * only shows the format toast.
     */
    private void onSendCodeClick(Void aVoid) {
        String email = getEmailInput();
        if (isEmailValid(email)) {
            presenter.requestEmailCode(email);
        }
    }

    private void onBindClick(Void aVoid) {
        String email = getEmailInput();
        if (isEmailValid(email)) {
            // The code is not checked here; only the email format gates this call.
            presenter.bindEmailForced(email, getCodeInput(), 0);
        }
        // The click is tracked whether or not the email passed validation.
        HashMap<String, Object> valLab = new HashMap<>();
        Map<String, Object> labMap = new HashMap<String, Object>();
        labMap.put("accountName", getFragmentActivity().getIntent().getStringExtra("mask_login"));
        valLab.put("custom", labMap);
        StatUtil.trackClick("43236121", "c_merchant_ke5umtgw", "b_merchant_hecuz7ha_mc", valLab);
    }

    /**
     * Relies on RegularUtils.isEmail for the format rule and shows the format-error toast itself,
     * so callers only need to check the result.
     */
    private boolean isEmailValid(String email) {
        if (!RegularUtils.isEmail(email)) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_the_email_number_format_is_incorrect", StringUtils.getAppString(R.string.epassport_email_format_error)));
            return false;
        }
        return true;
    }


    @Override
    public void showChangeRequestSubmitted(Throwable error) {
        // The tips dialog's single button dismisses it and finishes the hosting activity through
        // dismissTipsAndFinish.
        TipsDialog.create(getFragmentActivity())
                .setTitleText(EpassportTextUtils.translate("ep_sdk_bind_failed", StringUtils.getAppString(R.string.epassport_phone_bind_fail)))
                .setTipsText(EpassportTextUtils.translate("ep_sdk_change_request_submitted", "您的变更申请已提交，我们已将相关信息发送至商家法人、签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！"))
                .setButtonText(EpassportTextUtils.translate("ep_sdk_i_know", StringUtils.getAppString(R.string.epassport_i_know)), this::dismissTipsAndFinish)
                .show();
    }

    private void dismissTipsAndFinish(TipsDialog dialog) {
        dialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onNewEmailCodeSent() {
        // countdownButton is null when the code field was missing, so the null check keeps this
        // callback from failing.
        if (countdownButton != null) {
            countdownButton.cancelCountdown();
        }
    }

    @Override
    public void onBindEmailError(Throwable error) {
        if (!EPassportManagerPlugins.getBindEmailHook().onBindEmailFailed(getFragmentActivity(), error)) {
            if (error instanceof ServerException) {
                showToastMessage(((ServerException) error).getErrorMessage());
            }
        }
    }

    @Override
    public void onBindEmailSuccess(String email) {
        // If the hook does not claim the success, a toast confirms the binding and the activity
        // closes.
        if (!EPassportManagerPlugins.getBindEmailHook().onBindEmailSucceeded(getFragmentActivity(), email)) {
            ToastUtil.showToastSafely(getFragmentActivity(), EpassportTextUtils.translate("ep_sdk_bind_success", StringUtils.getAppString(R.string.epassport_bind_success)));
            getFragmentActivity().finish();
        }
    }

    private void startCountdown() {
        countdownButton.restoreEnabledIfFinished();
    }

    private void onEmailChanged(CharSequence text) {
        // Only emptiness is checked here: any non-empty text enables the code button, and the
        // email format is validated on click.
        countdownButton.setEnabled(!TextUtils.isEmpty(text.toString()));
    }
}
