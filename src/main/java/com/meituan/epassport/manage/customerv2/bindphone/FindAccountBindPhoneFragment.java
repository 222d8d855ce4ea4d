/*
 * Runs the new-phone step of an account recovery flow: the user picks a dialing code, enters a new
 * phone number, requests an SMS code and submits it to bind that number. Clicks read the form and
 * pass it to the presenter, adding the account id, find category and work type from
 * FindAccountViewModelManager. The presenter reports back through the IFindAccountBindPhoneView
 * callbacks. A successful submit moves the host activity one step forward and shows a result
 * dialog whose button closes the activity. The host activity must implement
 * OnCustomerFindStepCallBack, because onAttach casts it.
 */
package com.meituan.epassport.manage.customerv2.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.bindphone.EPassportAlreadyBindPhoneDialog;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>Description: 找回账号-换绑手机
 */
public class FindAccountBindPhoneFragment extends BaseFragment implements IFindAccountBindPhoneView {
    /**
     * 手机号输入框
     */
    private CustomerFormEditText phoneEdit;
    /**
     * SMS code input; addCountdownButton places the send-code button on its right side.
     */
    private CustomerFormEditText authCodeEdit;
    /**
     *上一步的按钮
     */
    private TextView preButton;
    /**
     *下一步的按钮
     */
    private TextView nextButton;
    /**
     * Extra tips text, shown only when the check type is 1 (see initHintText).
     */
    private TextView tipsContentView;

    /**
     * Dialing-code picker placed to the left of the phone input; it is null if creation failed or
     * phoneEdit was missing.
     */
    private EPassportDropDown interCodeDropDown;
    /**
     * Dialing code sent with each request: 86 until the user picks another entry, then that
     * entry's type.
     */
    private int interCode;
    /**
     * Last phone number read with spaces removed; onSubmitSuccess reuses it in the success dialog
     * text.
     */
    private String phoneNumber;

    /**
     * Host activity, used to move the recovery flow back or forward.
     */
    private OnCustomerFindStepCallBack stepCallBack;

    /**
     * Created in onCreate, before any view exists, so every click handler can use it.
     */
    private FindAccountBindPhonePresenter presenter;

    /**
     * Built in addCountdownButton; clicking it requests an SMS code.
     */
    private CountdownButton countdownButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnCustomerFindStepCallBack fails here with
        // ClassCastException.
        stepCallBack = (OnCustomerFindStepCallBack) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_change_phone_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FindAccountBindPhonePresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialing-code popup together with the fragment.
        if (interCodeDropDown != null) {
            interCodeDropDown.dismissPopup();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a page-view event each time the fragment starts.
        CustomerPointUtils.reportEvent(getFragmentActivity(), "42252055", "c_merchant_o9w6arld");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because bindClickEvents subscribes to the views it assigns.
        initViews(view);
        bindClickEvents();
    }

    @Override
    public void hideLoading() {
        // Passes true to showProgress; the presenter calls this when a request is subscribed, and
        // showLoading (false) when the request ends.
        super.showProgress(true);
    }

    @Override
    public void showAlreadyBoundDialog(final Map<String, Object> map, String content) {
        // The map is the failed submit's request, which still holds the phone, SMS code and other
        // fields. Confirming resends it as a forced bind; cancelling only closes the dialog.
        final EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        dialog.setButtonClickListener(new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Replaces the "0" (NORMAL_BIND) that submitBindPhone stored with "1"
                // (FORCE_BIND).
                map.put("forceBind", String.valueOf(FindAccountBindPhonePresenter.BindPhoneType.FORCE_BIND));
                presenter.submitNewPhone2(map);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void showLoading() {
        super.showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onSendSmsSuccess() {
        // The context is null if the result arrives after the fragment has detached; the toast is
        // then skipped.
        if (getContext() != null) {
            ToastUtil.showToast(getContext(), this.getString(R.string.epassport_sms_send_success));
        }
        if (countdownButton != null) {
            countdownButton.cancelCountdown();
        }

    }

    private void addCountdownButton() {
        // Without the code input there is nowhere to place the button, so countdownButton stays
        // null.
        if (authCodeEdit == null) {
            return;
        }

        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        countdownButton.setLayoutParams(layoutParams);
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        countdownButton.setText(this.getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));

        // A tap sends the code request; the completion listener runs when the countdown ends.
        countdownButton.setOnClickListener(FindAccountBindPhoneFragment.this::onSendCodeClick);
        countdownButton.setCompletionListener(FindAccountBindPhoneFragment.this::onCountdownFinished);

        authCodeEdit.addRightView(countdownButton);
    }

    private void initViews(View view) {
        phoneEdit = view.findViewById(R.id.person_phone_edit);
        authCodeEdit = view.findViewById(R.id.auth_code_edit);
        tipsContentView = view.findViewById(R.id.find_account_tips_content);

        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);

        initHintText();
        initInterCodeDropDown();

        addCountdownButton();
    }

    private void bindClickEvents() {
        // throttleFirst keeps the first click and drops any others within the next second, so a
        // double tap sends only one request.
        RxView.clicks(preButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onPreButtonClick);

        RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNextButtonClick);

        // Ties the send-code button's state to the phone input only.
        StateObservable.create()
                .addObservable(phoneEdit.getEditText())
                .bindView(countdownButton);

        // Ties the next button's state to both the phone and code inputs.
        StateObservable.create()
                .addObservable(phoneEdit.getEditText())
                .addObservable(authCodeEdit.getEditText())
                .bindView(nextButton);

    }

    /**
     * 发送手机验证码
     */
    private void onSendCodeClick(View view) {
        // Spaces are removed before sending, so "138 0000 0000" becomes "13800000000".
        phoneNumber = phoneEdit.getText().replace(" ", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }

        // Account id and category come from the activity-scoped view model shared by the recovery
        // steps.
        presenter.requestSmsCode(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                interCode,
                phoneNumber);
    }

    private void onNextButtonClick(Void aVoid) {
        String authCode = authCodeEdit.getText();
        phoneNumber = phoneEdit.getText().replace(" ", "");
        // Both fields must be non-empty after space removal, otherwise only a toast is shown.
        if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(getContext(), getString(R.string.find_account_legal_person_error));
            return;
        }
        // Passes true for resetPassword only when the work type is FORGET_PASSWORD. The first
        // attempt is always a normal bind; a forced bind happens only through the already-bound
        // dialog.
        presenter.submitBindPhone(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                interCode,
                phoneNumber,
                authCode,
                FindAccountViewModelManager.getWorkType(getFragmentActivity()) == WorkType.FORGET_PASSWORD,
                FindAccountBindPhonePresenter.BindPhoneType.NORMAL_BIND);
    }

    private void onPreButtonClick(Void aVoid) {
        if (stepCallBack != null) {
            stepCallBack.onStepBack();
        }
    }

    /**
     * Both dialog buttons close the dialog and then finish the whole activity.
     */
    private void onRebindFailConfirm(TipsDialog dialog) {
        dialog.dismiss();
        getActivity().finish();
    }

    private void onRebindSuccessConfirm(TipsDialog dialog) {
        dialog.dismiss();
        getActivity().finish();
    }

    /**
     * Items that are not MobileDropModel are ignored. For a valid pick, the dropdown shows the
     * model's code text and interCode takes its numeric type.
     */
    private void onInterCodeSelected(Object itemData) {
        if (itemData instanceof MobileDropModel) {
            MobileDropModel mobileDropModel = (MobileDropModel) itemData;
            interCodeDropDown.setText(mobileDropModel.getCode());
            interCode = mobileDropModel.getType();
        }
    }

    private void initInterCodeDropDown() {
        if (phoneEdit == null) {
            return;
        }

        // Default value; it stays in effect until onInterCodeSelected runs.
        interCode = 86;
        interCodeDropDown = ViewUtils.createDropDown(getActivity(),
                EPassportConstants.mobileDropModels,
                getString(R.string.epassport_phone_inter_code_default),
                this::onInterCodeSelected);
        // The picker is attached to the phone input only if ViewUtils returned one.
        if (interCodeDropDown != null) {
            phoneEdit.addLeftView(interCodeDropDown);
        }
    }

    private void initHintText() {
        // Check type 1 asks for the responsible person's new number and shows the tips text. Any
        // other value asks for a plain new number and hides the tips.
        if (FindAccountViewModelManager.getCheckType(getFragmentActivity()) == 1) {
            phoneEdit.setContentViewHint("请输入负责人新手机号码");
            tipsContentView.setVisibility(View.VISIBLE);
        } else {
            phoneEdit.setContentViewHint("请输入新手机号码");
            tipsContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSendSmsError(Throwable throwable) {
        // Only a ServerException shows its message; any other error type gives no feedback here.
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onSubmitError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException) throwable).getErrorMessage());
            // Reports the failure together with the server's error code as the click result.
            CustomerPointUtils.reportClickWithResult(getFragmentActivity(),
                    "42252055",
                    "c_merchant_o9w6arld",
                    "b_merchant_qilkh5tr_mc",
                    ((ServerException) throwable).code);
        }
    }

    @Override
    public void onSubmitSuccess() {
        if (stepCallBack != null) {
            // The flow advances before the result dialog appears; the dialog is not dismissible,
            // so only its button (which finishes the activity) closes it.
            stepCallBack.onStepForward();
        }

        // For the COMPANY_AGENT_MOBILE category, the dialog after a successful submit uses the
        // failure icon, the rebind-fail title and the tips. Every other category shows the success
        // dialog.
        if (FindAccountViewModelManager.getFindCategory(getFragmentActivity()).equals("COMPANY_AGENT_MOBILE")) {
            TipsDialog.create(getFragmentActivity())
                    .setIconBackground(R.drawable.customer_find_account_failed)
                    .setTitleRes(R.string.find_account_phone_rebind_fail)
                    .setTipsRes(R.string.find_account_phone_rebind_fail_tips)
                    .setTipsGravity(Gravity.CENTER_HORIZONTAL)
                    .setDismissible(false)
                    .setButtonResText(R.string.epassport_i_know, this::onRebindFailConfirm)
                    .show();
        } else {
            StringBuilder tipsBuilder = new StringBuilder();
            // The tips list the account login name and the submitted phone number on two lines.
            tipsBuilder.append("账号名：").append(FindAccountViewModelManager.getLogin(getFragmentActivity()))
                    .append("\n")
                    .append("手机号码：").append(phoneNumber);

            TipsDialog.create(getFragmentActivity())
                    .setIconBackground(R.drawable.customer_find_account_success)
                    .setTitleRes(R.string.find_account_phone_rebind_success)
                    .setTips(tipsBuilder)
                    .setTipsGravity(Gravity.CENTER_HORIZONTAL)
                    .setDismissible(false)
                    .setButtonResText(R.string.epassport_i_know, this::onRebindSuccessConfirm)
                    .show();

        }

        // A result of 0 is reported for success, alongside the server error codes reported in
        // onSubmitError.
        CustomerPointUtils.reportClickWithResult(getFragmentActivity(),
                "42252055",
                "c_merchant_o9w6arld",
                "b_merchant_qilkh5tr_mc",
                0);
    }

    private void onCountdownFinished() {
        countdownButton.restoreEnabledIfFinished();
    }
}
