/*
 * Second step of the forgot-password flow: it takes the new password twice, checks it locally,
 * then has the presenter submit it along with the SMS code saved by the first step. Local checks
 * run in a fixed order, and the first failure shows a toast and stops. On success a plugin hook
 * may take over; otherwise the account is logged out and the host activity is finished through the
 * step callback. Optional tip texts come from the host activity's intent extras.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.PrettyPasswordInputText;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;

public class ModifyForgotResetPasswordFragment extends BaseFragment
        implements IModifyForgotResetPasswordView {

    /**
     * The host activity, set only when it implements OnStepCallBack. While this is null a
     * successful reset does not log out or close the screen.
     */
    private OnStepCallBack stepCallBack;

    private IModifyForgotResetPasswordPresenter presenter;

    private PrettyPasswordInputText newPasswordInput;

    private PrettyPasswordInputText confirmPasswordInput;

    private Button commitButton;

    /**
     * Null when the activity was started without these extras; the layout's own text then stays.
     */
    private String firstTips;

    private String secondTips;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_forgot_reset_password_fragment,
                container, false);
    }

    private void setupStepView(StepView stepView) {
        stepView.setAdapter(new StepView.StepAdapter() {

            String[] titles = new String[]{"验证手机号", "修改密码"};

            @Override
            public String getTitle(int position) {
                // Positions beyond the two titles return null rather than throwing.
                if (position < titles.length) {
                    return titles[position];
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Position 1 is the second title, so the indicator marks this screen as the later step.
        stepView.setStepPosition(1);
    }

    private void onCommitClick(View v) {
        // Order matters: the match check runs first. For example, "abc1" against "abc2" shows the
        // mismatch toast, and length, characters and complexity are never checked.
        if (!TextUtils
                .equals(newPasswordInput.getText().toString(),
                        confirmPasswordInput.getText().toString())) {
            showToastMessage("确认密码与密码不一致");
            return;
        }
        if (!RegularUtils.isPasswordLengthValid(newPasswordInput.getText().toString())) {
            showToast(R.string.epassport_password_length_error);
            return;
        }
        if (!RegularUtils.isPasswordCharsValid(newPasswordInput.getText().toString())) {
            showToast(R.string.epassport_password_chars_error);
            return;
        }
        if (!RegularUtils.isPasswordComplexityValid(newPasswordInput.getText().toString())) {
            showToast(R.string.epassport_password_complexity_error);
            return;
        }
        // The request goes out before the click is tracked, and tracking runs whatever the
        // request's outcome.
        resetPassword();
        HashMap<String, Object> stsCustom = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", EPassportSdkManager.getAccount().getBizAcctId());
        stsCustom.put("custom", custom);
        StatUtil.trackClick("42229325", "c_merchant_6opqtz8l",
                        "b_merchant_yhgozvjx_mc", stsCustom);
    }

    private void readIntentExtras() {
        // Runs from onAttach after super.onAttach, when getActivity already returns the host, so
        // the tips are ready before onViewCreated uses them.
        Intent intent = getActivity().getIntent();
        firstTips = intent.getStringExtra("first_tips");
        secondTips = intent.getStringExtra("second_tips");
    }

    private void resetPassword() {
        // Area code and phone come from the activity-scoped ViewModel, filled by the verification
        // step's onVerifySuccess before it advanced the flow.
        presenter.resetPassword(
                EPassportModifyForgotPasswordActivity.getInterCode(getActivity()),
                EPassportModifyForgotPasswordActivity.getPhone(getActivity()),
                newPasswordInput.getText().toString());
    }

    @Override
    public void onResetError(Throwable error) {
        // The result arrives after a network call, so nothing is done if LifecycleUtils reports
        // the activity invalid by then.
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // The plugin hook gets the first chance; when it returns true it has handled the error,
        // and no toast is shown.
        if (EPassportManagerPlugins.getForgotOldPasswordHook()
                .handleResetPasswordError(getActivity(), error)) {
            return;
        }

        // Only ServerException carries a message to show; any other error type produces no
        // feedback.
        if (error instanceof ServerException) {
            showToastMessage(((ServerException) error).getErrorMessage());
        }
    }

    @Override
    public void onResetSuccess() {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // Logout runs only when the hook returns false and a step callback exists. A failed logout
        // is ignored, so the screen stays open.
        if (!EPassportManagerPlugins.getForgotOldPasswordHook()
                .handleResetPasswordSuccess(getActivity()) && stepCallBack != null) {
            EPassportSdkManager.logout(getContext(), new ILogoutCallback() {

                @Override
                public void onSuccess() {
                    showToastMessage("修改成功，该账号已强制登出");
                    // Closes the host activity, which ends the whole flow.
                    stepCallBack.onFinish();
                }

                @Override
                public void onError(String errorMsg) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            this.stepCallBack = (OnStepCallBack) context;
        }
        readIntentExtras();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and released in onDestroy, which clears its subscriptions so no result
        // reaches this fragment afterwards.
        this.presenter = new ModifyForgotResetPasswordPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StepView stepView = view.findViewById(R.id.step_view);
        setupStepView(stepView);
        newPasswordInput = view.findViewById(R.id.new_password_ict);

        confirmPasswordInput = view.findViewById(R.id.confirm_password_ict);

        commitButton = view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        commitButton.setOnClickListener(this::onCommitClick);
        // Starts disabled; the StateObservable binding at the end of this method ties its state to
        // the two password inputs.
        commitButton.setEnabled(false);

        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.setupBackNavigation();
        // Tips that are null or empty leave the layout's default text in place.
        if (!TextUtils.isEmpty(firstTips)) {
            TextView firstTipsTextView = view.findViewById(R.id.first_tips);
            firstTipsTextView.setText(firstTips);
        }

        if (!TextUtils.isEmpty(secondTips)) {
            TextView secondTipsTextView = view.findViewById(R.id.second_tips);
            secondTipsTextView.setText(secondTips);
        }

        StateObservable.create()
                .addObservable(newPasswordInput)
                .addObservable(confirmPasswordInput)
                .bindView(commitButton);
    }

    /**
     * The presenter calls hideLoading when the request starts and showLoading when it ends. Here
     * that means hideLoading shows the progress indicator and showLoading hides it.
     */
    @Override
    public void hideLoading() {
        super.showProgress(true);
    }

    @Override
    public void showLoading() {
        super.showProgress(false);
    }

    /**
     * The presenter uses this to reach the activity-scoped ViewModel for the saved SMS code.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }
}
