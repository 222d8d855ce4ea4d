/*
 * Drives a two-step phone rebinding screen: step 0 verifies the current phone with an SMS code,
 * and step 1 binds a new number with its own SMS code. The fragment builds the views and turns
 * user input into presenter calls. The presenter reports back through the
 * IEPassportRebindPhoneView callbacks, and most error and success callbacks let a plugin hook
 * handle the result first. The shared field stepIndex decides which fields are validated and what
 * the next button does; it moves forward only after the old code is verified. The old phone and
 * its country code come from the launching intent, and the inactive-phone link hands off to an
 * account-lookup delegate.
 */
package com.meituan.epassport.manage.bindphone;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.constants.BizConstants;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctViewDelegate;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 更换手机号码
 */
public class EPassportReBindPhoneFragment extends BaseFragment implements IEPassportRebindPhoneView {
    /**
     * Created in onCreate. Its subscription container collects every Rx subscription made here,
     * and presenter.onDestroy in onDestroy releases them, so the views must be built only after
     * onCreate.
     */
    private EPassportRebindPhonePresenter presenter;

    /**
     * Country code sent with the new phone number. It starts at 86 in initCountryCodeDropDown and
     * is replaced by MobileDropModel.getType() when the user picks an entry.
     */
    private int countryCode;

    private Button nextButton;
    private EPassportFormEditText phoneEditText;
    private EPassportFormEditText smsCodeEditText;
    private EPassportDropDown countryCodeDropDown;
    private CountdownButton smsCodeButton;
    private EPassportFormEditText oldPhoneEditText;
    private EPassportFormEditText oldSmsCodeEditText;
    private CountdownButton oldSmsCodeButton;
    private StepView stepView;
    private ViewFlipper flipper;
    /**
     * Current step: 0 while verifying the old phone, 1 after showNextStep. checkInputValid and
     * onNextButtonClick branch on it, and it is only ever incremented.
     */
    private int stepIndex = 0;
    private SimpleActionBar actionBar;

    /**
     * Delegate for the account-lookup flow started from the inactive-phone link; several view
     * callbacks forward to it unchanged.
     */
    private IFindCustomerAcctByAcctView findCustomerView;
    /**
     * Business account id read in onCreateView and attached as "custom" data to every tracking
     * event.
     */
    private int accountId;


    /**
     * Adds the country-code drop-down to the left of the new phone field and skips this when the
     * field was not found. countryCode is reset to 86 here so it matches the default label until a
     * selection arrives through onCountryCodeSelected.
     */
    private void initCountryCodeDropDown() {
        if (phoneEditText == null) {
            return;
        }
        countryCode = 86;
        countryCodeDropDown = ViewUtils.createDropDown(
                getActivity(),
                EPassportConstants.mobileDropModels,
                getString(R.string.epassport_phone_inter_code_default),
                this::onCountryCodeSelected);
        // The drop-down is attached to the field only when createDropDown returned one.
        if (countryCodeDropDown != null) {
            phoneEditText.addLeftView(countryCodeDropDown);
        }
    }

    /**
     * Builds the countdown button that requests a code for the old phone and places it to the
     * right of the old code field. It must run after onCreate because it adds to the presenter's
     * subscriptions.
     */
    private void initOldSmsCodeButton() {
        if (oldSmsCodeEditText == null) {
            return;
        }
        oldSmsCodeButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                com.meituan.epassport.base.utils.ViewUtils.dpToPx(getContext(), 110), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        oldSmsCodeButton.setLayoutParams(layoutParams);
        oldSmsCodeButton.setTextColor(BizThemeManager.theme.getThemeColor());
        oldSmsCodeButton.setTextSize(14);
        oldSmsCodeButton.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        oldSmsCodeButton.setText(
                EpassportTextUtils.translate("ep_sdk_get_verification_code",StringUtils.getAppString(R.string.epassport_retrieve_code))
        );
        oldSmsCodeButton.setNeedThemeColor(true);
        // throttleFirst drops repeated taps within one second, so a double tap sends only one SMS
        // request.
        presenter.getSubscriptions().add(RxView.clicks(oldSmsCodeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onOldSmsCodeClick));
        // When the countdown ends, the button itself decides whether to re-enable.
        oldSmsCodeButton.setCompletionListener(this ::onOldCountdownFinished);
        oldSmsCodeEditText.addRightView(oldSmsCodeButton);
    }

    /**
     * Same construction as initOldSmsCodeButton, but taps request a code for the new number typed
     * into phoneEditText.
     */
    private void initSmsCodeButton() {
        if (smsCodeEditText == null) {
            return;
        }
        smsCodeButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                com.meituan.epassport.base.utils.ViewUtils.dpToPx(getContext(), 110), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        smsCodeButton.setLayoutParams(layoutParams);
        smsCodeButton.setTextColor(BizThemeManager.theme.getThemeColor());
        smsCodeButton.setTextSize(14);
        smsCodeButton.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        smsCodeButton.setText(EpassportTextUtils.translate("ep_sdk_get_verification_code",
                StringUtils.getAppString(
                R.string.epassport_retrieve_code)));
        smsCodeButton.setNeedThemeColor(true);
        presenter.getSubscriptions().add(RxView.clicks(smsCodeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNewSmsCodeClick));
        smsCodeButton.setCompletionListener(this ::onNewCountdownFinished);
        smsCodeEditText.addRightView(smsCodeButton);
    }

    /**
     * Finds and labels the views, then builds the two countdown buttons, the drop-down and the
     * event bindings in that order; bindEvents needs every edit text and nextButton found first.
     * Labels go through EpassportTextUtils.translate with a key and a fallback text.
     */
    private void initViews(View view) {
        oldPhoneEditText = view.findViewById(R.id.oldPhoneEt);
        // The old number is shown but cannot be edited, because it comes from the launching
        // intent.
        oldPhoneEditText.getEditText().setFocusable(false);
        oldPhoneEditText.setLabelViewText(
            EpassportTextUtils.translate("ep_sdk_phone_number", "手机号")
        );
        oldSmsCodeEditText = view.findViewById(R.id.oldSmsCodeEt);
        oldSmsCodeEditText.setLabelViewText(
                EpassportTextUtils.translate("ep_sdk_verification_code", "验证码")
        );
        oldSmsCodeEditText.setContentViewHint(
             EpassportTextUtils.translate("ep_sdk_input_sms_verification_code", "输入短信验证码")
        );

        actionBar = view.findViewById(R.id.action_bar);
        actionBar.setTitle(
                EpassportTextUtils.translate("ep_sdk_bind_phone_number",
                        StringUtils.getAppString(R.string.epassport_bind_phone))
        );

        phoneEditText = view.findViewById(R.id.phoneEt);
        phoneEditText.setLabelViewText(
                EpassportTextUtils.translate("ep_sdk_phone_number", "手机号")
        );
        phoneEditText.setContentViewHint(
                EpassportTextUtils.translate("ep_sdk_input_phone_number", "输入手机号")
        );

        smsCodeEditText = view.findViewById(R.id.smsCodeEt);
        smsCodeEditText.setLabelViewText(
                EpassportTextUtils.translate("ep_sdk_verification_code", "验证码")
        );
        smsCodeEditText.setContentViewHint(
                EpassportTextUtils.translate("ep_sdk_input_sms_verification_code", "输入短信验证码")
        );


        nextButton = view.findViewById(R.id.bindBut);
        nextButton.setText(
                EpassportTextUtils.translate("ep_sdk_next_step",
                        StringUtils.getAppString(R.string.epassport_next_step))
        );
        nextButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());

        stepView = view.findViewById(R.id.step_header);
        // Two-step header; getTitle returns null for any position past the two titles.
        stepView.setAdapter(new StepView.StepAdapter() {
            String[] titles =
                    {
                            EpassportTextUtils.translate("ep_sdk_verify_original_phone_number",
                                    StringUtils.getAppString(
                                    R.string.epassport_check_previous_phone)),
                            EpassportTextUtils.translate("ep_sdk_bind_new_phone_number",
                                    StringUtils.getAppString(R.string.epassport_bind_new_phone))
                    };

            @Override
            public String getTitle(int position) {
                return position < titles.length ? titles[position] : null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        stepView.setStepPosition(stepIndex);
        flipper = view.findViewById(R.id.mFlipper);
        // Example: inter code 86 and phone "5551234" give the displayed text "+86 5551234".
        String oldPhoneStr =
                "+" + getInterCode() + " " + getPhoneNum();
        oldPhoneEditText.setText(oldPhoneStr);
        initOldSmsCodeButton();
        initSmsCodeButton();
        initCountryCodeDropDown();
        bindEvents();

        // Link for users whose old phone no longer works; it is shown only when the theme enables
        // it.
        TextView btnPhoneInactive = view.findViewById(R.id.btn_phone_inactive);
        btnPhoneInactive.setVisibility(
                BizThemeManager.theme.isShowPhoneInactive() ? View.VISIBLE : View.GONE);

        btnPhoneInactive.setText(
                EpassportTextUtils.translate("ep_sdk_phone_number_disabled_v2",
                        StringUtils.getAppString(R.string.whether_phone_out_of_service))
        );
        btnPhoneInactive.setOnClickListener(this::onInactivePhoneClick);
    }

    /**
     * Moves from step 0 to step 1 by advancing the header and the flipper together. It relabels
     * the next button as the completion action and disables it until valid new-phone input is
     * reported. It is called only from showVerifyOldSuccess.
     */
    private void showNextStep() {
        stepIndex += 1;
        stepView.setStepPosition(stepIndex);
        flipper.showNext();
        nextButton.setText(
                EpassportTextUtils.translate("ep_sdk_complete",
                        StringUtils.getAppString(R.string.epassport_complete))
        );
        // Disabled because checkInputValid now checks the new fields, and combineLatest
        // re-evaluates only when one of the four texts changes.
        nextButton.setEnabled(false);
    }

    /**
     * Wires back navigation, enabling of the new code button, next-button taps and the next
     * button's enabled state; every subscription goes into the presenter's container.
     */
    private void bindEvents() {
        actionBar.setupBackNavigation();
        presenter.getSubscriptions().add(RxTextView.textChanges(phoneEditText.getEditText())
                .subscribe(this::onPhoneTextChanged));
        presenter.getSubscriptions().add(RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNextButtonClick));
        // combineLatest emits only after each of the four fields has produced a value (RxTextView
        // emits the current text on subscribe), then again on every change. checkInputValid reads
        // stepIndex at that moment to pick which pair matters.
        presenter.getSubscriptions().add(Observable.combineLatest(
                RxTextView.textChanges(oldPhoneEditText.getEditText()),
                RxTextView.textChanges(oldSmsCodeEditText.getEditText()),
                RxTextView.textChanges(phoneEditText.getEditText()),
                RxTextView.textChanges(smsCodeEditText.getEditText()),
                this::checkInputValid
        )
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateNextButtonEnabled));
    }

    /**
     * Ignores any selection that is not a MobileDropModel; otherwise it shows the model's code
     * text and keeps its type as countryCode.
     */
    private void onCountryCodeSelected(Object object) {
        if (object instanceof MobileDropModel) {
            MobileDropModel model = (MobileDropModel) object;
            countryCodeDropDown.setText(model.getCode());
            countryCode = model.getType();
        }
    }

    /**
     * Starts the account lookup with a null argument. Results come back through showAccountChoices
     * or showFindError and go to findCustomerView, and a click event is then recorded.
     */
    private void onInactivePhoneClick(View v) {
        presenter.searchByAccount(null);
        // 停机帮助
        // 数据分析收集埋点：点击“手机号停机/无法使用”
        Map<String, Object> values = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        values.put("custom", custom);
        StatUtil.trackClick("42229329", "c_merchant_hdslfe9k",
                "b_merchant_ldjrloo2_mc", values);
    }

    /**
     * At step 0 it asks the presenter to verify the code sent to the old number, and success
     * returns as showVerifyOldSuccess. At step 1 it binds the new number with the chosen country
     * code and a last argument of 0. Those results return via onBindSuccess, showBindError,
     * showPhoneBoundError or showForceBindDialog, and each branch also logs a click event.
     */
    private void onNextButtonClick(Void aVoid) {
        if (stepIndex == 0) {
            presenter.verifyOldSmsCodeLegacy(getInterCode(), getPhoneNum(), getOldSmsCode());
            // 数据分析收集埋点：点击“下一步”
            Map<String, Object> values = new HashMap<>();
            Map<String, Object> custom = new HashMap<>();
            custom.put("accountId", accountId);
            values.put("custom", custom);
            StatUtil.trackClick("42229329", "c_merchant_hdslfe9k",
                    "b_merchant_b8uf4ep3_mc", values);
        } else if (stepIndex == 1) {
            presenter.bindPhone(countryCode,
                    getNewPhone(), getNewSmsCode(), 0);
            // 数据分析收集埋点：点击“完成”
            Map<String, Object> values = new HashMap<>();
            Map<String, Object> custom = new HashMap<>();
            custom.put("accountId", accountId);
            values.put("custom", custom);
            StatUtil.trackClick("42229329", "c_merchant_hdslfe9k",
                    "b_merchant_wzgjb6dk_mc", values);
        }
    }

    /**
     * 检查输入有效性
     *
     * @return 表单是否有效
     */
    private Boolean checkInputValid(CharSequence oldPhone, CharSequence oldCode, CharSequence newPhone, CharSequence newCode) {
        // Example: at step 0 with the old code empty this returns false, even if both new fields
        // are filled.
        if (stepIndex == 0) {
            return StringUtils.noneBlank(oldPhone, oldCode);
        } else {
            return StringUtils.noneBlank(newPhone, newCode);
        }
    }

    /**
     * Closes the dialog and then the whole host activity, ending the flow.
     */
    private void onTipsDialogConfirm(TipsDialog dialog) {
        dialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void showSendNewSmsError(Throwable throwable) {
        // This check is shared by the error callbacks: stop if the activity is gone, then let the
        // plugin hook consume the error. Only a ServerException the hook did not handle produces a
        // toast with its server message, and other throwables show nothing.
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        if (EPassportManagerPlugins.getBindPhoneHook().handleSendNewSmsError(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToastMessage(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void showPhoneBoundError(Throwable throwable) {
        // Shows a tips dialog whose only button closes the dialog and finishes the activity.
        TipsDialog.create(getFragmentActivity())
                .setTitleText(
                        EpassportTextUtils.translate("ep_sdk_bind_failed",
                                StringUtils.getAppString(
                                R.string.epassport_phone_bind_fail))
                )
                .setTipsText(
                        EpassportTextUtils.translate("ep_sdk_change_request_submitted",
                                "\u60a8\u7684\u53d8\u66f4\u7533\u8bf7\u5df2\u63d0\u4ea4\uff0c\u6211\u4eec\u5df2\u5c06\u76f8\u5173\u4fe1\u606f\u53d1\u9001\u81f3\u5546\u5bb6\u6cd5\u4eba\u3001\u7b7e\u7ea6\u4eba\u9884\u7559\u624b\u673a\u8fdb\u884c\u8ba4\u8bc1\uff0c\u5f85\u5176\u5b8c\u6210\u786e\u8ba4\u540e\u5373\u53ef\u5b8c\u6210\u53d8\u66f4\u6d41\u7a0b\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019\uff01")
                )
                .setButtonText(
                        EpassportTextUtils.translate("ep_sdk_i_know",
                                StringUtils.getAppString(R.string.epassport_i_know)),
                        this::onTipsDialogConfirm)
                .show();
    }

    @Override
    public void showSendOldSmsSuccess() {
        // Calls cancelCountdown on the old code button once the presenter reports that the code
        // was sent.
        if (oldSmsCodeButton != null) {
            oldSmsCodeButton.cancelCountdown();
        }
    }

    @Override
    public void showBindError(Throwable throwable) {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }

        if (EPassportManagerPlugins.getBindPhoneHook().handleBindError(getFragmentActivity(), throwable)) {
            return;
        }


        if (throwable instanceof ServerException) {
            showToastMessage(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void showSendNewSmsSuccess() {
        if (smsCodeButton != null) {
            smsCodeButton.cancelCountdown();
        }
    }

    @Override
    public void showSendOldSmsError(Throwable throwable) {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }
        if (EPassportManagerPlugins.getBindPhoneHook().handleSendOldSmsError(getFragmentActivity(), throwable)) {
            return;
        }

        // After the lifecycle and hook checks, a non-null message is toasted, and a
        // ServerException also toasts its server message.
        if (throwable.getMessage() != null) {
            showToastMessage(throwable.getMessage());
        }

        if (throwable instanceof ServerException) {
            showToastMessage(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and delegate are created here, before onCreateView, because initViews
        // registers subscriptions with the presenter.
        presenter = new EPassportRebindPhonePresenter(this);
        findCustomerView = new FindCustomerAcctByAcctViewDelegate(this, presenter, WorkType.REBIND, getChildFragmentManager());

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epassport_fragment_rebind_phone, container, false);
        initViews(rootView);
        // Read after initViews; the handlers that use it run only later, on user action or in
        // onStart.
        accountId = EPassportSdkManager.getAccount().getBizAcctId();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's subscriptions together with the fragment.
        presenter.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 数据分析收集埋点：进入了“更换绑定手机号”页面
        Map<String, Object> values = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        values.put("custom", custom);
        // Logs a page-start event each time the fragment starts.
        StatUtil.trackPageStart("42229329", "c_merchant_hdslfe9k",
                values);
    }

    public static EPassportReBindPhoneFragment newInstance() {
        return new EPassportReBindPhoneFragment();
    }

    private void onOldSmsCodeClick(Void v) {
        // Requests a code for the old number taken from the intent extras.
        presenter.sendOldSmsCodeLegacy(getInterCode(), getPhoneNum());
    }

    private void onOldCountdownFinished() {
        oldSmsCodeButton.restoreEnabledIfFinished();
    }

    private void onNewSmsCodeClick(Void v) {
        presenter.sendNewSmsCode(countryCode, getNewPhone());
    }


    @Override
    public void showForceBindDialog(final Map<String, String> params, String message) {
        EPassportAlreadyBindPhoneDialog reBindPhoneDialog = new EPassportAlreadyBindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", message);

        reBindPhoneDialog.setArguments(bundle);
        reBindPhoneDialog.setButtonClickListener(
                new EPassportAlreadyBindPhoneDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        params.put("forcebind", String.valueOf(1));
                        presenter.verifyNewMobile2(params);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        reBindPhoneDialog.show(getFragmentManager(), "dialog");
    }


    @Override
    public void showVerifyOldSuccess() {
        ToastUtil.showToastSafely(getFragmentActivity(),
                EpassportTextUtils.translate("ep_sdk_phone_number_verification_successful",
                        StringUtils.getAppString(
                        R.string.epassport_mobile_verify_success))
        );
        showNextStep();
    }

    @Override
    public void showVerifyOldError(Throwable throwable) {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }

        if (EPassportManagerPlugins.getBindPhoneHook().handleVerifyOldError(getFragmentActivity(), throwable)) {
            return;
        }

        if (throwable instanceof ServerException) {
            showToastMessage(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onBindSuccess(String mobile, String name) {
        if (LifecycleUtils.isActivityUnavailable(getActivity())) {
            return;
        }

        // The hook can take over completely; otherwise it toasts success and finishes the
        // activity.
        if (EPassportManagerPlugins.getBindPhoneHook().handleBindSuccess(getFragmentActivity(), mobile, name)) {
            return;
        }

        ToastUtil.showToastSafely(getFragmentActivity(),
                EpassportTextUtils.translate("ep_sdk_bind_success",
                        StringUtils.getAppString(R.string.epassport_bind_success))
        );
        getFragmentActivity().finish();
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void showAccountChoices(CustomerAccountInfo customerAcctInfo) {
        // Account choices from the lookup started by the inactive-phone link are handled by the
        // delegate.
        findCustomerView.showAccountChoices(customerAcctInfo);
    }

    @Override
    public void showFindError(Throwable throwable) {
        findCustomerView.showFindError(throwable);
    }

    @Override
    public void showAccountError(Throwable throwable) {

    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void showBizAccount(BizInfoResult bizAcctInfo) {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onVerifyCodeReceived(String name) {
        findCustomerView.onVerifyCodeReceived(name);
    }

    @Override
    public void onYodaSuccess(String s) {
        findCustomerView.onYodaSuccess(s);
    }

    @Override
    public void onRequestError(Throwable throwable) {
        findCustomerView.onRequestError(throwable);
    }

    @Override
    public void onYodaError() {
        findCustomerView.onYodaError();
    }

    private void onNewCountdownFinished() {
        smsCodeButton.restoreEnabledIfFinished();
    }

    private void onPhoneTextChanged(CharSequence charSequence) {
        // Enables the new-phone code button only when RegularUtils.isValidPhone accepts the text,
        // so blank or partial numbers keep it disabled.
        smsCodeButton.setEnabled(RegularUtils.isValidPhone(charSequence.toString()));
    }

    private void updateNextButtonEnabled(Boolean bindEnabled) {
        nextButton.setEnabled(bindEnabled);
    }

    private int getInterCode() {
        // Country code of the old phone from the intent extra "inter_code", falling back to
        // BizConstants.getInterCode() when the extra is absent.
        return getFragmentActivity().getIntent().getIntExtra("inter_code", BizConstants.getInterCode());
    }

    private String getPhoneNum() {
        // Old phone number from the extra "phone_num"; getStringExtra returns null when it is
        // missing.
        return getFragmentActivity().getIntent().getStringExtra("phone_num");
    }

    private String getOldSmsCode() {
        // Trimmed so surrounding spaces are not sent; the same applies to the new phone and new
        // code below.
        return oldSmsCodeEditText.getText().trim();
    }

    private String getNewPhone() {
        return phoneEditText.getText().trim();
    }

    private String getNewSmsCode() {
        return smsCodeEditText.getText().trim();
    }
}
