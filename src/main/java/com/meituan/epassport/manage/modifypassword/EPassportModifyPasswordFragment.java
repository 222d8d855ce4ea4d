/*
 * Shows the change-password form, checks the entered passwords locally and hands them to a
 * presenter that calls the server. onCreate builds the presenter and picks up optional tip texts
 * from the hosting activity's intent, and onViewCreated then shows or hides them. A throttled tap
 * on the complete button runs validateInput and, if it passes, presenter.resetPassword; the
 * presenter then calls back showError or onChangePasswordSuccess, and a plugin hook may take over
 * either outcome. A second link opens the forgot-password screen when the account has a bound
 * phone. Page views and clicks are logged with the business account id.
 */
package com.meituan.epassport.manage.modifypassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.modifypassword.forgot.EPassportModifyForgotPasswordActivity;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class EPassportModifyPasswordFragment extends BaseFragment implements IEPassportModifyPasswordView {

    /**
     * Created in onCreate and released in onDestroy; it holds this fragment as its view.
     */
    private IEPassportModifyPasswordPresenter presenter;

    private TextView originPwdView;

    private TextView newPwdView;

    private TextView firstTipsView;

    private TextView secondTipsView;

    private Button completeButton;

    private SimpleActionBar actionBar;

    /**
     * Tip text from newInstanceWithTips or the intent's first_tips extra; it is read in
     * onViewCreated, so it must be set before the view is built.
     */
    private String firstTips;

    /**
     * Optional second tip; when it is empty its view is hidden.
     */
    private String secondTips;

    /**
     * Business account id, read in onViewCreated and attached to every tracking event sent from
     * this screen.
     */
    private int accountId;

    public static EPassportModifyPasswordFragment newInstance() {
        return new EPassportModifyPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountId = EPassportSdkManager.getAccount().getBizAcctId();
        originPwdView = view.findViewById(R.id.origin_pwd);
        newPwdView = view.findViewById(R.id.new_pwd);
        completeButton = view.findViewById(R.id.complete_button);
        // throttleFirst lets only the first tap in each one-second window through, so quick
        // repeated taps send a single request.
        RxView.clicks(completeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onCompleteClicked);
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setupBackNavigation();
        firstTipsView = (TextView) view.findViewById(R.id.first_tips);
        secondTipsView = (TextView) view.findViewById(R.id.second_tips);
        // An empty first tip leaves the layout's own text in place rather than clearing it.
        if (!TextUtils.isEmpty(firstTips)) {
            firstTipsView.setText(firstTips);
        }
        if (TextUtils.isEmpty(secondTips)) {
            secondTipsView.setVisibility(View.GONE);
        } else {
            secondTipsView.setText(secondTips);
            secondTipsView.setVisibility(View.VISIBLE);
        }

        // The forgot-old-password link appears only when the current theme enables it.
        view.findViewById(R.id.forgot_old_password).setVisibility(BizThemeManager.theme.isShowForgotOldPassword() ? View.VISIBLE : View.GONE);
        RxView.clicks(view.findViewById(R.id.forgot_old_password))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // A missing change model is treated the same as an unbound phone, so the
                        // user is told to bind a phone number first.
                        NeedChangeModel needChangeModel = EPassportPersistUtil.getCurrentTokenModel().getNeedChange();
                        if (needChangeModel == null || needChangeModel.isNeedBindMobile()) {
                            showToastMessage("请先绑定手机号后再操作哦");
                        } else {
                            startActivity(
                                    EPassportModifyForgotPasswordActivity.createIntent(getContext(), firstTips, secondTips));
                        }
                        // The click is tracked in both branches, whether or not the
                        // forgot-password screen was opened.
                        Map<String, Object> labInfo = new HashMap<>();
                        Map<String, Object> custom = new HashMap<>();
                        custom.put("accountId", accountId);
                        labInfo.put("custom", custom);
                        StatUtil.trackClick("42226642", "c_merchant_307vt7a7",
                                "b_merchant_pgcoiv4d_mc", labInfo);
                    }
                });

        // Ties the complete button's state to the two password fields.
        StateObservable.create()
                .addObservable(originPwdView)
                .addObservable(newPwdView)
                .bindView(completeButton);
    }

    private void onCompleteClicked(Void aVoid) {
        submitPasswordChange();
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast: empty old password,
     * empty new password, then the new password's length, allowed characters and complexity. Only
     * the new password must meet the format rules; the old one only has to be non-empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(ViewUtils.getText(originPwdView))) {
            showToastMessage(StringUtils.getAppString(R.string.epassport_please_enter_origin_pwd));
            return false;
        }

        if (TextUtils.isEmpty(ViewUtils.getText(newPwdView))) {
            showToastMessage(StringUtils.getAppString(R.string.epassport_please_enter_new_pwd));
            return false;
        }

        if (!RegularUtils.isPasswordLengthValid(ViewUtils.getText(newPwdView))) {
            showToast(R.string.epassport_password_length_error);
            return false;
        }

        if (!RegularUtils.isPasswordCharsValid(ViewUtils.getText(newPwdView))) {
            showToast(R.string.epassport_password_chars_error);
            return false;
        }

        if (!RegularUtils.isPasswordComplexityValid(ViewUtils.getText(newPwdView))) {
            showToast(R.string.epassport_password_complexity_error);
            return false;
        }

        return true;
    }

    /**
     * The click is tracked only after validation passes and the request has been sent.
     */
    private void submitPasswordChange() {
        if (validateInput()) {
            presenter.resetPassword(ViewUtils.getText(originPwdView), ViewUtils.getText(newPwdView));
            Map<String, Object> labInfo = new HashMap<>();
            Map<String, Object> custom = new HashMap<>();
            custom.put("accountId", accountId);
            labInfo.put("custom", custom);
            StatUtil.trackClick("42226642", "c_merchant_307vt7a7",
                    "b_merchant_lrakhn64_mc", labInfo);
        }

    }

    public void setFirstTips(String firstTips) {
        this.firstTips = firstTips;
    }

    public void setSecondTips(String secondTips) {
        this.secondTips = secondTips;
    }

    /**
     * The tips are stored in plain fields, not in fragment arguments; onCreate may replace them
     * with non-empty intent extras.
     */
    public static EPassportModifyPasswordFragment newInstanceWithTips(String firstTips, String secondTips) {
        EPassportModifyPasswordFragment fragment = new EPassportModifyPasswordFragment();
        fragment.setFirstTips(firstTips);
        fragment.setSecondTips(secondTips);
        return fragment;
    }

    /**
     * Returns early once the activity is gone. The plugin hook sees the converted exception first
     * and can claim it. Otherwise a toast appears only for a non-null exception that carries
     * detail text, so other errors end without any message.
     */
    @Override
    public void showError(Throwable throwable) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        EpassportException e = PassportErrorHandler.getInstance().toEpassportException(throwable);
        boolean hookResult = EPassportManagerPlugins.getModifyPasswordHook().onModifyPasswordFailed(getActivity(), e);
        if (hookResult) {
            //handled by hook
            return;
        }
        if (e == null) {
            return;
        }
        if (!e.hasDetail()) {
            return;
        }
        showToastMessage(e.getDetail());
    }

    /**
     * Unless the hook handles it, shows a success toast and finishes the hosting activity.
     */
    @Override
    public void onChangePasswordSuccess() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        boolean handledByHook = EPassportManagerPlugins.getModifyPasswordHook().onModifyPasswordSuccess(getActivity());
        if (handledByHook) {
            //handled by hook
            return;
        }
        showToastMessage(StringUtils.getAppString(R.string.epassport_change_pwd_success));
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportModifyPasswordPresenter(this);
        // The tips come from the activity's intent, not from fragment arguments; an extra that is
        // missing or empty keeps any value set through newInstanceWithTips.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return;
        }
        String firstTips = getActivity().getIntent().getStringExtra("first_tips");
        String secondTips = getActivity().getIntent().getStringExtra("second_tips");
        if (!TextUtils.isEmpty(firstTips)) {
            setFirstTips(firstTips);
        }
        if (!TextUtils.isEmpty(secondTips)) {
            setSecondTips(secondTips);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any password request still running, so its callbacks no longer reach this
        // fragment.
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.showLoading(hidden);
    }

    @Override
    public void hideLoading() {
        // Called by the presenter as the request starts; it passes true to showProgress.
        showProgress(true);
    }

    @Override
    public void showLoading() {
        // Called by the presenter when the request ends with either result; it passes false to
        // showProgress.
        showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // accountId is set in onViewCreated, which runs before onStart, so the page-start event
        // carries the real id.
        Map<String, Object> labInfo = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        labInfo.put("custom", custom);
        StatUtil.trackPageStart("42226642", "c_merchant_307vt7a7", labInfo);
    }
}
