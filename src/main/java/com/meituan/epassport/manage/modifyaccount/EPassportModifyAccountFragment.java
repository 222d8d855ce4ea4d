/*
 * Screen where the user sets a new login name for the current account. On view creation it fills
 * in the translated texts and asks the presenter for the current account, which comes back through
 * showOriginAccount with a masked login. Typing in the field enables the complete button, and a
 * click runs local validation before handing the text to the presenter. The presenter reports back
 * through onAccountModified or showModifyError. Both outcomes are first offered to the
 * modify-account hook from EPassportManagerPlugins, and the default toast or finish happens only
 * when the hook returns false.
 */
package com.meituan.epassport.manage.modifyaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class EPassportModifyAccountFragment extends BaseFragment implements IEPassportModifyAccountView {

    /**
     * Created in onCreate, before any view exists, and released in onDestroy; it calls back into
     * this fragment through IEPassportModifyAccountView.
     */
    private EPassportModifyAccountPresenter presenter;
    private EditText accountInput;
    /**
     * Shows the masked current login once loadAccountInfo returns.
     */
    private TextView originAccountView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportModifyAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar simpleActionBar = view.findViewById(R.id.action_bar);
        simpleActionBar.setTitle(EpassportTextUtils.translate("ep_sdk_modify_account", StringUtils.getAppString(R.string.epassport_change_account)));
        simpleActionBar.setupBackNavigation();
        originAccountView = view.findViewById(R.id.origin_account);
        accountInput = view.findViewById(R.id.user_account);
        accountInput.setHint(EpassportTextUtils.translate("ep_sdk_number_digits_letters_or_underscores", StringUtils.getAppString(R.string.epassport_change_account_hint)));
        TextView tips = view.findViewById(R.id.tips);
        tips.setText(EpassportTextUtils.translate("ep_sdk_do_not_modify_username_to_phone_number", "请勿将用户名修改为手机号"));
        Button completeButton = view.findViewById(R.id.complete_button);
        completeButton.setText(EpassportTextUtils.translate("ep_sdk_complete", StringUtils.getAppString(R.string.epassport_complete)));
        TextView bottomText = view.findViewById(R.id.tv_bottom_text);
        bottomText.setText(EpassportTextUtils.translate("ep_sdk_inform_all_users_of_the_modified_account", StringUtils.getAppString(R.string.epassport_please_notify_all_users_after_account_changed)));
        // Started only after originAccountView is assigned, because the result is written into
        // that view.
        presenter.loadAccountInfo();

        completeButton.setOnClickListener(this::onCompleteClick);
        // throttleFirst passes the first click and drops further clicks for one second, so quick
        // taps send at most one request in that window.
        RxView.clicks(completeButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onThrottledClick);
        // textChanges emits the current text on subscribe, so the button starts disabled when the
        // field is empty and then toggles with every edit.
        RxTextView.textChanges(accountInput).map(EPassportModifyAccountFragment::isNotEmpty).subscribe(completeButton::setEnabled);
    }

    private void onCompleteClick(View v) {
        submit();
    }

    private static Boolean isNotEmpty(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence);
    }

    private void onThrottledClick(Void aVoid) {
        submit();
    }

    private void submit() {
        if (validateAccount()) {
            presenter.resetLoginName(ViewUtils.getText(accountInput));
        }
    }

    /**
     * Empty input and input rejected by RegularUtils.isValidLoginName each show their own toast
     * and stop the request. The empty check runs first so that an empty field gets the more
     * specific message.
     */
    private boolean validateAccount() {
        if (TextUtils.isEmpty(ViewUtils.getText(accountInput))) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_login_name_cannot_be_empty", StringUtils.getAppString(R.string.epassport_login_can_not_be_null)));
            return false;
        } else if (!RegularUtils.isValidLoginName(ViewUtils.getText(accountInput))) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_the_account_should_consist_of_520_letters_numbers_or_underscores_form", StringUtils.getAppString(R.string.epassport_username_rule)));
            return false;
        }
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.showLoading(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes pending requests, so their callbacks are not delivered after this fragment
        // is destroyed.
        presenter.onDestroy();
    }


    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onAccountModified() {
        // The response can arrive after the activity is finishing or gone; this check keeps the
        // toast and finish from running then.
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // A true return means the hook has handled success itself, so the default toast and finish
        // are skipped.
        if (EPassportManagerPlugins.getModifyAccountHook().onModifySuccess(getActivity())) {
            return;
        }
        showToastMessage(EpassportTextUtils.translate("ep_sdk_account_has_been_modified", StringUtils.getAppString(R.string.epassport_account_changed)));
        getActivity().finish();
    }

    @Override
    public void showOriginAccount(BizInfoResult result) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("account", result.getMaskLogin());
        // The masked login is used twice: as the "account" parameter for the translated text and
        // in the formatted default string.
        originAccountView.setText(EpassportTextUtils.translateWithParams("ep_sdk_original_account_input", param, String.format(StringUtils.getAppString(R.string.epassport_sub_edit_account_account), result.getMaskLogin())));
    }

    @Override
    public void showModifyError(Throwable error) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The raw error is converted into an EpassportException, which both the hook and the toast
        // use. If the result is null or has no detail, nothing is shown.
        EpassportException e = PassportErrorHandler.getInstance().toEpassportException(error);
        if (EPassportManagerPlugins.getModifyAccountHook().onModifyFailure(getActivity(), e)) {
            return;
        }
        if (e != null && e.hasDetail()) {
            showToastMessage(e.getDetail());
        }
    }

    @Override
    public void showAccountInfoError(Throwable error) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Unlike showModifyError, no hook is consulted here; a load failure only toasts the detail
        // when there is one.
        EpassportException e = PassportErrorHandler.getInstance().toEpassportException(error);
        if (e != null && e.hasDetail()) {
            showToastMessage(e.getDetail());
        }
    }

    public static EPassportModifyAccountFragment newInstance() {
        return new EPassportModifyAccountFragment();
    }

    /**
     * Passes true to showProgress; the presenter calls this just before each request starts.
     */
    @Override
    public void hideLoading() {
        showProgress(true);
    }

    /**
     * Passes false to showProgress; the presenter calls this first in both onNext and onError, so
     * the indicator changes on success and failure alike.
     */
    @Override
    public void showLoading() {
        showProgress(false);
    }
}
