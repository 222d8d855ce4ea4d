/*
 * Final step of the find-password flow: collects a new password, checks it locally, asks
 * EPassportResetPasswordPresenter to reset it, and reports success to the host activity.
 * submitPassword runs the checks in order and picks the reset call by launch type, pulling the
 * login name and tickets from the activity-scoped ViewModel through
 * EPassportFindPasswordActivity's static getters. The presenter calls back through the
 * ResetPasswordConstract.View methods for loading, errors and success; success sends a tracking
 * event and calls OnStepCallBack.onFinish. The presenter is created in onCreate and released in
 * onDestroy.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.PrettyPasswordInputText;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordConstract;
import com.meituan.epassport.manage.forgot.presenter.EPassportResetPasswordPresenter;

public class EPassportResetPasswordFragment extends BaseFragment implements ResetPasswordConstract.View {

    /**
     * Null when the host does not implement OnStepCallBack; onResetPasswordSuccess then does
     * nothing.
     */
    private OnStepCallBack stepCallBack;
    private EPassportResetPasswordPresenter presenter;
    private ToggleButton eyeToggle;
    private PrettyPasswordInputText passwordInput;
    /**
     * Stays 1 when no arguments were given; the value decides which reset call submitPassword
     * makes.
     */
    private int launchType = 1;

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showResetPasswordError(Throwable error) {
        handleError(error);
    }

    /**
     * Checks stop at the first failure and show one toast. The order is empty, then length, then
     * allowed characters, then complexity, so empty input never reaches the RegularUtils checks.
     */
    private void submitPassword(View view) {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastSafely(getContext(), EpassportTextUtils.translate("ep_sdk_please_enter_password_number"
                    , getString(R.string.epassport_sign_up_password)));
            return;
        }
        if (!RegularUtils.isPasswordLengthValid(password)) {
            ToastUtil.showToastSafely(getContext(), getString(R.string.epassport_password_length_error));
            return;
        }
        if (!RegularUtils.isPasswordCharsValid(password)) {
            ToastUtil.showToastSafely(getContext(), getString(R.string.epassport_password_chars_error));
            return;
        }
        if (!RegularUtils.isPasswordComplexityValid(password)) {
            ToastUtil.showToastSafely(getContext(), getString(R.string.epassport_password_complexity_error));
            return;
        }

        // Launch type 1 sends the login name and the value from getVerifyTicket, the ViewModel's
        // phone slot. Any other type sends only getResetTicket, the token the account list step
        // stored from the chosen account.
        if (launchType == 1) {
            presenter.resetPasswordByLogin(
                    EPassportFindPasswordActivity.getLoginName(getActivity()),
                    EPassportFindPasswordActivity.getVerifyTicket(getActivity()),
                    password);
        } else {
            presenter.resetPasswordByTicket(EPassportFindPasswordActivity.getResetTicket(getActivity()), password);
        }
    }

    private void togglePasswordVisibility(View view) {
        // A checked toggle shows plain text; an unchecked one masks it.
        if (eyeToggle.isChecked()) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of any
        // existing text; empty text is skipped.
        Editable editable = passwordInput.getText();
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_reset_password, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            stepCallBack = (OnStepCallBack) context;
        }
    }

    public static EPassportResetPasswordFragment newInstance(int launchType) {
        EPassportResetPasswordFragment fragment = new EPassportResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }
        // Created here and released in onDestroy, so the presenter spans the fragment's whole life
        // rather than just its view.
        presenter = new EPassportResetPasswordPresenter(this);
        StatUtil.disableAutoPageTracking(FindPasswordConst.getPageId(launchType, 2));
    }

    @Override
    public void onResetPasswordSuccess() {
        if (stepCallBack != null) {
            // Both launch types are tracked, each with its own fixed id string picked by the
            // ternary; the event is sent before onFinish shows the host's result.
            if (launchType == 1 || launchType == 2) {
                StatUtil.trackViewWithoutParams(
                        FindPasswordConst.getPageId(launchType, 2),
                        FindPasswordConst.getEventCode(launchType, 2),
                        launchType == 1 ? "b_0kxsp3ib" : "b_pjocosgo");
            }
            // The host's onFinish sets the result with the login name, then either lets the plugin
            // hook handle success or shows the success dialog.
            stepCallBack.onFinish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvNewPwd = view.findViewById(R.id.tv_new_pwd);
        tvNewPwd.setText(EpassportTextUtils.translate("ep_sdk_new_password"
                , StringUtils.getAppString(R.string.epassport_new_pwd)));

        TextView tvPwdTips = view.findViewById(R.id.tv_pwd_tips);
        tvPwdTips.setText(EpassportTextUtils.translate("ep_sdk_new_password_setting_number_digits"
                , StringUtils.getAppString(R.string.epassport_find_password_reset_hint)));

        passwordInput = view.findViewById(R.id.new_password_ict);
        passwordInput.setHint(EpassportTextUtils.translate("ep_sdk_please_enter_password"
                , StringUtils.getAppString(R.string.epassport_login_password_hint)));

        Button commitBtn = view.findViewById(R.id.commit_btn);
        commitBtn.setText(EpassportTextUtils.translate("ep_sdk_confirm", StringUtils.getAppString(R.string.epassport_dialog_confirm)));


        eyeToggle = view.findViewById(R.id.password_eye);
        // The button background comes from the current BizThemeManager theme instead of the
        // layout.
        commitBtn.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        commitBtn.setOnClickListener(this::submitPassword);
        StateObservable.create().addObservable(passwordInput).bindView(commitBtn);
        setupEyeToggle();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStartWithoutParams(FindPasswordConst.getPageId(launchType, 2),
                FindPasswordConst.getEventCode(launchType, 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(FindPasswordConst.getPageId(launchType, 2),
                FindPasswordConst.getEventCode(launchType, 2));
    }

    private void setupEyeToggle() {
        eyeToggle.setOnClickListener(this::togglePasswordVisibility);
        // performClick on the ToggleButton flips its checked state and then runs
        // togglePasswordVisibility, so the input type matching the flipped state is applied once
        // at startup. The listener must be set first, or the flip would not update the input.
        eyeToggle.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the presenter only exists after onCreate; this tells it the fragment is
        // gone.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
