/*
 * Shows one step of the account-recovery flow. It collects either identity data alone or identity
 * data plus phone and SMS code, chosen by the check type read from FindAccountViewModelManager.
 * onViewCreated builds the views for that mode and then binds clicks, which rely on the mode and
 * on the countdown button that view setup created. Send and next taps check the input and call the
 * presenter. The presenter calls back through the view methods at the bottom to show toasts,
 * switch progress, or step back through the host's OnCustomerFindStepCallBack.
 */
package com.meituan.epassport.manage.customerv2.verification.phone;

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
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;
import com.meituan.epassport.manage.customerv2.weight.LegalPersonNameView;
import com.meituan.ssologin.utils.DensityUtil;

import java.util.concurrent.TimeUnit;

public class FindAccountVerificationPhoneFragment extends BaseFragment implements
        IFindAccountVerficationPhoneView {

    private IFindAccountVerficationPhonePresenter presenter;
    /**
     * Check type: 1 means identity-only and any other value means phone mode. It is set in
     * updateViewsByType and read by bindClickListeners and submitVerification.
     */
    private int verifyType;
    private EPassportDropDown countryCodeDropDown;
    private LegalPersonNameView legalPersonName;
    private CustomerFormEditText personIdEdit;
    private TextView tipsView;
    private TextView titleView;
    private TextView subheadView;
    private TextView personNameTip;
    private TextView preButton;
    private TextView nextButton;
    private CustomerFormEditText phoneEdit;
    private CustomerFormEditText authCodeEdit;
    private CountdownButton countdownButton;
    /**
     * Inter code sent with the mobile. It is set to 86 when the drop-down is built and replaced
     * when the user picks an entry. It stays 0 in identity-only mode, where it is never sent.
     */
    private int interCode;
    private OnCustomerFindStepCallBack stepCallBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerFindStepCallBack, or this cast throws
        // ClassCastException on attach.
        this.stepCallBack = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_phone_layout,
                container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate, before any view exists, so it is ready when
        // onViewCreated binds the listeners that call it.
        presenter = new FindAccountVerficationPhonePresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The drop-down exists only in phone mode, so it can be null here.
        if (countryCodeDropDown != null) {
            countryCodeDropDown.dismissPopup();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String fengyingCid = "c_merchant_040rjogi";
        // Reports a page-view event with these fixed ids on every start, including each return to
        // the foreground.
        CustomerPointUtils.reportView(getFragmentActivity(), fengyingCid, fengyingCid, "b_merchant_khx4xyjn_mv");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // initViews must run first because it sets verifyType and, in phone mode, creates
        // countdownButton, and bindClickListeners uses both.
        initViews(view);
        bindClickListeners();

    }

    private void initViews(View view) {

        titleView = view.findViewById(R.id.verification_account_title);
        subheadView = view.findViewById(R.id.verification_account_subhead);
        phoneEdit = view.findViewById(R.id.person_phone_edit);
        legalPersonName = view.findViewById(R.id.person_name);
        authCodeEdit = view.findViewById(R.id.auth_code_edit);
        personIdEdit = view.findViewById(R.id.person_id_card_edit);
        personNameTip = view.findViewById(R.id.person_name_tip);
        tipsView = view.findViewById(R.id.find_account_tips_content);
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);

        // Fills in the name from the shared view model before the mode-specific layout is applied.
        legalPersonName.setName(FindAccountViewModelManager.getLegalPersonName(getFragmentActivity()));
        updateViewsByType();
    }

    private void initInterCodeDropDown() {

        if (phoneEdit == null) {
            return;
        }
        // Default inter code, used until the user picks an entry from the drop-down.
        interCode = 86;
        countryCodeDropDown = ViewUtils.createDropDown(
                getActivity(),
                EPassportConstants.mobileDropModels,
                getString(R.string.epassport_phone_inter_code_default),
                this::onInterCodeSelected);
        if (countryCodeDropDown != null) {
            phoneEdit.addLeftView(countryCodeDropDown);
        }
    }

    private void onInterCodeSelected(Object o) {
        // Anything that is not a MobileDropModel is ignored. The label shows getCode, while the
        // value later sent is getType.
        if (o instanceof MobileDropModel) {
            MobileDropModel mobileDropModel = (MobileDropModel) o;
            countryCodeDropDown.setText(mobileDropModel.getCode());
            interCode = mobileDropModel.getType();
        }
    }

    private void initSendCodeButton() {
        if (authCodeEdit == null) {
            return;
        }
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(params);
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(
                getContext(), R.color.color_FFFFFF));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setTextEnableColor(ContextCompat.getColorStateList(
                getContext(), R.color.epassport_sign_up_color_get_captcha));
        // A tap sends the SMS request. When the countdown completes, resetCountdown calls
        // restoreEnabledIfFinished on the button.
        countdownButton.setOnClickListener(this::onSendCodeClick);
        countdownButton.setCompletionListener(this::resetCountdown);
        authCodeEdit.addRightView(countdownButton);
    }

    private void resetCountdown() {
        countdownButton.restoreEnabledIfFinished();
    }

    private void onSendCodeClick(View view) {
        // Spaces are removed before sending, so "138 0000 0000" goes out as "13800000000".
        // submitVerification removes them the same way.
        String mobile = phoneEdit.getText().replace(" ", "");
        // An empty number shows a toast and sends nothing.
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        presenter.requestSmsCode(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                interCode, mobile);
    }

    private void updateViewsByType() {
        verifyType = FindAccountViewModelManager.getCheckType(getFragmentActivity());
        // Mode 1 hides phone, code and tips and pads the name by 20dp. Any other value shows them,
        // pads by 60dp and builds the drop-down and countdown button, so both stay null in mode 1.
        if (verifyType == 1) {
            authCodeEdit.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            titleView.setText("身份信息验证");
            subheadView.setText("若您店铺的负责人已变更，请联系销售或客服处理");
            personNameTip.setText("负责人姓名");
            personIdEdit.setContentViewHint("请输入负责人的身份证号");
            legalPersonName.setPadding(DensityUtil.dpToPx(getContext(), 20), 0, 0, 0);
        } else {
            authCodeEdit.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            titleView.setText("手机号码验证");
            subheadView.setText("若您公司的营业执照信息已更换，请联系销售或客服处理");
            personNameTip.setText("姓名");
            personIdEdit.setContentViewHint("请输入法定代表人的身份证号");
            legalPersonName.setPadding(DensityUtil.dpToPx(getContext(), 60), 0, 0, 0);
            initInterCodeDropDown();
            initSendCodeButton();
        }
    }

    private void bindClickListeners() {

        // throttleFirst passes the first tap and drops further taps for one second, so a quick
        // double tap acts once.
        RxView.clicks(preButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onPreClick);

        RxView.clicks(nextButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNextClick);

        // Identity-only mode links nextButton to the name and ID fields alone, because the phone
        // fields are hidden.
        if (verifyType == 1) {
            StateObservable.create()
                    .addObservable(this.legalPersonName.getEditText())
                    .addObservable(this.personIdEdit.getEditText())
                    .bindView(nextButton);

        } else {

            // Phone mode links the send button to the phone field alone and nextButton to all four
            // fields. countdownButton must already exist from initSendCodeButton.
            StateObservable.create()
                    .addObservable(this.phoneEdit.getEditText())
                    .bindView(countdownButton);

            StateObservable.create()
                    .addObservable(this.legalPersonName.getEditText())
                    .addObservable(this.personIdEdit.getEditText())
                    .addObservable(this.phoneEdit.getEditText())
                    .addObservable(this.authCodeEdit.getEditText())
                    .bindView(nextButton);
        }
    }

    private void onNextClick(Void aVoid) {
        submitVerification();
    }

    private void onPreClick(Void aVoid) {
        // stepCallBack is null when no host callback was attached, and the tap then does nothing.
        if (stepCallBack != null) {
            stepCallBack.onStepBack();
        }
    }

    private void submitVerification() {
        if (verifyType == 1) {

            // The ID number is sent as typed: unlike the mobile, its spaces are not removed.
            String idCard = personIdEdit.getText();
            String name = legalPersonName.getName();
            if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(name)) {
                ToastUtil.showToast(getContext(), getString(R.string.find_account_person_error));
                return;
            }
            presenter.submitPersonVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                    FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                    name, idCard);
        } else {

            String captcha = authCodeEdit.getText();
            String mobile = phoneEdit.getText().replace(" ", "");
            String idCard = personIdEdit.getText();
            String name = legalPersonName.getName();


            // All four fields are required in phone mode. The phone value is sent with spaces
            // removed.
            if (TextUtils.isEmpty(captcha) || TextUtils.isEmpty(mobile)
                    || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(name)) {
                ToastUtil.showToast(getContext(),
                        getString(R.string.find_account_legal_person_error));
                return;
            }

            // interCode is whatever the drop-down last set, or 86 if the user never changed it.
            presenter.submitLegalPersonVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                    FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                    captcha, interCode, mobile, name, idCard);
        }
    }

    /**
     * getContext is null once the fragment is detached, so the toast is skipped then.
     * countdownButton is null in identity-only mode.
     */
    @Override
    public void showSmsSent() {
        // 发送成功
        if (getContext() != null) {
            ToastUtil.showToast(getContext(),
                    getString(R.string.epassport_sms_send_success));
        }
        if (countdownButton != null) {
            countdownButton.cancelCountdown();
        }
    }

    @Override
    public void onSubmitError(Throwable throwable) {
        // Errors that are not ServerException are dropped without any feedback.
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            // Code 2002 reaches stepCallBack.onStepBack only when a callback is attached. Every
            // other server code is shown as a toast.
            if (serverException.getCode() == 2002) {
                if (stepCallBack != null) {
                    stepCallBack.onStepBack();
                    // After the host steps back, this fragment is also popped from the back stack.
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.showToast(getContext(), serverException.getErrorMessage());
            }
            // Reports the code of every ServerException, 2002 included, after it has been handled.
            CustomerPointUtils.reportClickWithResult(getFragmentActivity(), "42252051", "c_merchant_040rjogi",
                    "b_merchant_cvg2u7xx_mc", serverException.code);
        }
    }

    @Override
    public void showSendError(Throwable throwable) {
        // Only server errors produce a toast, and other failures show nothing.
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            ToastUtil.showToast(getContext(), serverException.getErrorMessage());
        }
    }

    /**
     * Passes true to showProgress. The presenter calls this when a request subscribes.
     */
    @Override
    public void hideLoading() {
        showProgress(true);
    }

    /**
     * Passes false to showProgress. The presenter calls this on each success or error before
     * reporting it.
     */
    @Override
    public void showLoading() {
        showProgress(false);
    }

    /**
     * Returns null while the fragment is not attached. The presenter passes it to VerifyTransform,
     * and the fragment uses it for view-model reads.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }
}
