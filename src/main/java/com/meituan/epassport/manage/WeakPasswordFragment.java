/*
 * Asks a logged-in user to replace a weak password, with fields for the old password and a new
 * one. A submit checks the fields locally and then hands both passwords to WeakPasswordPresenter.
 * The presenter calls back onDataLoaded with the server answer or showError. On success the stored
 * token model has its change-password flag cleared and is saved. It is then passed to
 * dialogListener and the dialog is dismissed. The left action-bar button instead logs the account
 * out, and the dialog closes whether logout succeeds or fails.
 */
package com.meituan.epassport.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.extra.EditTextFilter;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;

public class WeakPasswordFragment extends SimpleDialogFragment<EPassportApiResponse<NormalResponse>, TokenBaseModel> {

    private EditText originPwdInput;
    private EditText newPwdInput;
    private Button completeButton;
    private SimpleActionBar actionBar;
    private WeakPasswordPresenter presenter;

    @Override
    public int getLayoutId() {
        // The layout is inflated directly in onCreateView, so no layout id is supplied here.
        return 0;
    }

    /**
     * Called from onViewCreated, after onCreateView has looked up the action bar and button.
     */
    private void bindListeners() {
        actionBar.setupBackNavigation();
        actionBar.setLeftOnClickListener(this::onForceLogoutClick);
        completeButton.setOnClickListener(this::onSubmitClick);
    }

    private void onForceLogoutClick(View view) {
        if (getActivity() == null) {
            return;
        }
        // Both callbacks dismiss the dialog. Only a successful logout also shows the forced-logout
        // toast.
        EPassportSdkManager.logout(getActivity(), new ILogoutCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToastSafely(getContext(), EpassportTextUtils.translate("ep_sdk_this_account_has_been_forced_to_log_out", StringUtils.getAppString(R.string.epassport_error_force_logout)));
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(String error) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Empty fields are ignored silently. The new password must then pass length, allowed-character
     * and complexity checks in that order. Only the first failing check is reported, next to the
     * button. The old password is checked only for being non-empty.
     */
    private void onSubmitClick(View view) {
        String originPwd = originPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        if (TextUtils.isEmpty(originPwd) || TextUtils.isEmpty(newPwd)) {
            return;
        }
        if (!RegularUtils.isPasswordLengthValid(newPwd)) {
            ToastUtil.showToastWithViewSafely(getContext(), getString(R.string.epassport_password_length_error), completeButton);
            return;
        }
        if (!RegularUtils.isPasswordCharsValid(newPwd)) {
            ToastUtil.showToastWithViewSafely(getContext(), getString(R.string.epassport_password_chars_error), completeButton);
            return;
        }
        if (!RegularUtils.isPasswordComplexityValid(newPwd)) {
            ToastUtil.showToastWithViewSafely(getContext(), getString(R.string.epassport_password_complexity_error), completeButton);
            return;
        }
        presenter.resetPassword2(originPwd, newPwd);
    }

    @Override
    public void showError(EpassportException e) {
        // View has already destroyed, ignore it.
        if (!Utils.isActivityAlive(this)) {
            return;
        }
        ToastUtil.showToastWithViewSafely(getContext(), EpassportTextUtils.translate("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), completeButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * The result is ignored once the activity is gone. With no dialogListener to report to, a
     * failed request closes the dialog and shows the failure toast.
     */
    @Override
    public void onDataLoaded(EPassportApiResponse<NormalResponse> data) {
        // View has already destroyed, ignore it.
        if (!Utils.isActivityAlive(this)) {
            return;
        }
        // This case covers failure with no dialogListener, where a null response counts as
        // failure.
        if (dialogListener == null && (data == null || !data.isSuccess())) {
            dismissAllowingStateLoss();
            ToastUtil.showToastWithViewSafely(getContext(), EpassportTextUtils.translate("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), completeButton);
            return;
        }
        if (data != null && data.isSuccess()) {
            ToastUtil.showToastWithViewSafely(getContext(), EpassportTextUtils.translate("ep_sdk_modify_password_success", "修改密码成功"), completeButton);

            // The token model is saved before dialogListener is called, so the observer sees the
            // stored model with the change-password flag already cleared. Dismiss comes last.
            TokenBaseModel currentTokenModel = EPassportPersistUtil.getCurrentTokenModel();
            // 强制更新NeedChange为false
            currentTokenModel.getNeedChange().setNeedChangePassword(false);
            // 存储更新后的TokenModel
            EPassportPersistUtil.saveTokenBaseModel(currentTokenModel);
            // 回调数据
            if (dialogListener != null) {
                dialogListener.onChanged(currentTokenModel);
            }
            // 退出
            dismissAllowingStateLoss();
            return;
        }
        // Failure while a dialogListener is set: the dialog stays open so the user can retry. The
        // server's status message is shown when present, with the generic failure text as the
        // fallback.
        if (data != null) {
            ToastUtil.showToastWithViewSafely(getContext(), data.getStatusMessage(EpassportTextUtils.translate("ep_sdk_modify_weak_password_failed", "修改弱密码失败")), completeButton);
        } else {
            ToastUtil.showToastWithViewSafely(getContext(), EpassportTextUtils.translate("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), completeButton);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists, so it is available to the click
        // handlers bound later.
        presenter = new WeakPasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.epassport_fragment_weak_password, container, false);
        originPwdInput = parentView.findViewById(R.id.origin_pwd);
        newPwdInput = parentView.findViewById(R.id.new_pwd);
        completeButton = parentView.findViewById(R.id.complete_button);
        actionBar = parentView.findViewById(R.id.weak_action_bar);
        actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_modify_password", StringUtils.getAppString(R.string.epassport_change_pwd)));

        TextView weakHintTV = parentView.findViewById(R.id.weak_pw_hint);
        // A password type of 0 leaves the new-password field without this length filter.
        if (ParamsManager.INSTANCE.getParams().getPasswordType() != 0) {
            // Limit the new password input to 20 characters
            EditTextFilter.setInputFilters(newPwdInput, 20);

        }
        weakHintTV.setText(EpassportTextUtils.translate("ep_sdk_password_too_simple_there", StringUtils.getAppString(R.string.epassport_pw_weak_please_change_pw)));
        weakHintTV.setVisibility(View.VISIBLE);
        TextView oldPwdTV = parentView.findViewById(R.id.tv_old_pwd);
        oldPwdTV.setText(EpassportTextUtils.translate("ep_sdk_original_password", StringUtils.getAppString(R.string.epassport_origin_pwd)));
        originPwdInput.setHint(EpassportTextUtils.translate("ep_sdk_please_enter_original_password", StringUtils.getAppString(R.string.epassport_please_enter_origin_pwd)));
        TextView newPwdTV = parentView.findViewById(R.id.tv_pwd);
        newPwdTV.setText(EpassportTextUtils.translate("ep_sdk_new_password", StringUtils.getAppString(R.string.epassport_new_pwd)));
        newPwdInput.setHint(EpassportTextUtils.translate("ep_sdk_number_digits_must_contain_numbers_and_letters", StringUtils.getAppString(R.string.epassport_must_contain_alphanum)));
        completeButton.setText(EpassportTextUtils.translate("ep_sdk_complete", StringUtils.getAppString(R.string.epassport_complete)));
        TextView setPasswordTipsTV =parentView.findViewById(R.id.tv_tips);
        setPasswordTipsTV.setText(EpassportTextUtils.translate("ep_sdk_inform_all_users_of_the_modified_password", StringUtils.getAppString(R.string.epassport_please_notify_all_users_after_pwd_changed)));
        // Gives focus to the root view instead of one of the input fields when the view appears.
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
        return parentView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // start clears the presenter's subscriptions, so pausing drops any reset request still in
        // flight and hides the progress indicator.
        presenter.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }
}
