/*
 * Lets a user choose a new password, checks it on the device, and passes it to
 * CustomerResetPasswordPresenter for server verification. Each tap on the next button runs
 * checkInput, then submit records the password and calls verifyPassword2 with the account id from
 * CustomerViewModelManager. The presenter reports back through showLoading, hideLoading, showError
 * or onResetSuccess. On success the recorded password is stored for the activity and the host's
 * OnStepCallBack is told to start its next step.
 */
package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

import android.content.Context;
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

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.view.StepStatusView;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

public class CustomerResetPasswordFragment extends BaseFragment implements ICustomerResetPasswordView {
    private OnStepCallBack stepCallBack;
    private Button nextButton;
    private TextView newPasswordView;
    private TextView confirmPasswordView;
    private ICustomerResetPasswordPresenter presenter;
    /**
     * Password captured at submit time and read by onResetSuccess when the server answers, so
     * edits to the field while the request runs do not change what is stored.
     */
    private String submittedPassword;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private void setupStepView(View view) {
        StepStatusView stepStatusView = view.findViewById(R.id.step_view);
        stepStatusView.setFirstStepText(R.string.customer_set_password);
    }

    private void initViews(View view) {
        setupStepView(view);

        nextButton = view.findViewById(R.id.next_btn);
        newPasswordView = view.findViewById(R.id.new_pwd);
        confirmPasswordView = view.findViewById(R.id.confirm_pwd);

        // Ignore repeated taps within one second
        RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNextClick);
    }

    private void submit() {
        // Invalid input stops here after checkInput has already shown its message, so nothing is
        // sent.
        if (!checkInput()) {
            return;
        }
        submittedPassword = ViewUtils.getText(newPasswordView);
        presenter.verifyPassword2(CustomerViewModelManager.getAccountId(getActivity()), submittedPassword);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one message for it:
     * new field empty, confirm field empty, fields differ, then the RegularUtils length,
     * allowed-character and complexity rules. For example, new "abc123" with confirm "abc124"
     * fails the equality check, and the length rule is never reached.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(ViewUtils.getText(newPasswordView))) {
            showToastMessage("请输入新密码");
            return false;
        }
        if (TextUtils.isEmpty(ViewUtils.getText(confirmPasswordView))) {
            showToastMessage("请确认密码");
            return false;
        }
        if (!TextUtils.equals(ViewUtils.getText(newPasswordView), ViewUtils.getText(confirmPasswordView))) {
            showToastMessage("两次输入密码不同，请重新输入");
            return false;
        }
        if (!RegularUtils.isPasswordLengthValid(ViewUtils.getText(newPasswordView))) {
            showToast(R.string.epassport_password_length_error);
            return false;
        }
        if (!RegularUtils.isPasswordCharsValid(ViewUtils.getText(newPasswordView))) {
            showToast(R.string.epassport_password_chars_error);
            return false;
        }
        if (!RegularUtils.isPasswordComplexityValid(ViewUtils.getText(newPasswordView))) {
            showToast(R.string.epassport_password_complexity_error);
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnStepCallBack, or this cast throws ClassCastException
        // when the fragment attaches.
        stepCallBack = (OnStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance, with this fragment as its view.
        presenter = new CustomerResetPasswordPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.customer_reset_password_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.customer_set_password);
        // Button wiring needs the inflated view, so it is done here and not in onCreate.
        initViews(view);
    }

    private void onNextClick(Void aVoid) {
        submit();
    }

    @Override
    public void showError(Throwable throwable) {
        // Only a ServerException carries a server message. Any other throwable, such as a network
        // failure, falls back to the fixed failure text.
        ServerException e = null;
        if (throwable instanceof ServerException) {
            e = (ServerException) throwable;
        }
        ToastUtil.showToast(getContext(), e == null ? "密码设置失败" : e.getErrorMessage());
    }

    @Override
    public void onResetSuccess() {
        // Stores the password that was sent for verification, not the field's current text.
        CustomerViewModelManager.setPassword(getActivity(), submittedPassword);
        if (stepCallBack != null) {
            stepCallBack.onStepStart();
        }
    }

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
}
