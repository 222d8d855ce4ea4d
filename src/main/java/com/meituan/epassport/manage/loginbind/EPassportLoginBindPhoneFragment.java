/*
 * Collects a phone number, a country calling code and an SMS code, and hands them to the presenter
 * to request a code or to bind the phone to the account whose token the SDK holds. UI events
 * become Rx streams in bindEvents and are added to the presenter's subscription set, so they are
 * torn down together with pending requests when the fragment is destroyed. The presenter reports
 * back through the IEPassportLoginBindPhoneView methods. For bind success and skip the fragment
 * asks the callback first and finishes the host activity itself only when the callback returns
 * false.
 */
package com.meituan.epassport.manage.loginbind;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.TimerTextView;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class EPassportLoginBindPhoneFragment extends BaseFragment
        implements IEPassportLoginBindPhoneView {

    /**
     * Created in onCreate and owns every subscription this fragment makes, both UI event streams
     * and network requests.
     */
    private EPassportLoginBindPhonePresenter presenter;
    private SimpleActionBar actionBar;
    private TextView accountNameTips;
    private EditText phoneEt;
    private FrameLayout interCodeLayout;
    private EPassportDropDown interCodeDropDown;
    private TimerTextView smsCodeTtv;
    private EditText codeEt;
    private Button bindBut;
    private TextView skipBtn;
    /**
     * Country calling code sent with both the SMS request and the bind request; set to the default
     * in initInterCodeDropDown and replaced by the type of the chosen dropdown entry.
     */
    private int interCode;
    /**
     * The base callback returns false from both methods, so unless setCallback replaces it the
     * fragment shows its own toast and finishes the activity.
     */
    private EPassportLoginBindPhoneCallback callback = new EPassportLoginBindPhoneCallback();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, because initViews calls bindEvents, which adds
        // subscriptions to this presenter; the fragment lifecycle runs onCreate first.
        this.presenter = new EPassportLoginBindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epassport_fragment_login_bind_phone, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared subscription set, unsubscribing the view event streams as well as any
        // request still in flight.
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views are bound, because the presenter answers at once through
        // showAccountTips, which writes into accountNameTips.
        presenter.handleIntent(getFragmentActivity().getIntent());
    }

    private void initInterCodeDropDown() {

        // Without the views from initViews there is nowhere to add the dropdown, so nothing is set
        // up.
        if(null == phoneEt) {
            return;
        }
        // 默认国际区号
        interCode = 86;

        // The dropdown lists EPassportConstants.mobileDropModels with a default label, and each
        // selection is passed to onInterCodeSelected.
        interCodeDropDown = ViewUtils.createDropDown(
                getActivity(), EPassportConstants.mobileDropModels,
                getString(R.string.epassport_phone_inter_code_default),
                o -> onInterCodeSelected(o));

        interCodeLayout.addView(interCodeDropDown);
    }

    private void initViews(View view) {
        accountNameTips = (TextView) view.findViewById(R.id.account_name_tips);
        actionBar = (SimpleActionBar) view.findViewById(R.id.title_bar);
        ((TextView)view.findViewById(R.id.tv_title)).setText(
                EpassportTextUtils.translate("ep_sdk_bind_phone_number", StringUtils.getAppString(R.string.epassport_bind_phone))
        );

        ((TextView)view.findViewById(R.id.tv_mobile)).setText(
                EpassportTextUtils.translate("ep_sdk_phone_number", StringUtils.getAppString(R.string.epassport_phone_bind_phone))
        );

        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        phoneEt.setHint(
                EpassportTextUtils.translate("ep_sdk_input_phone_number", StringUtils.getAppString(R.string.epassport_phone_bind_input_phone_tips))
        );

        ((TextView)view.findViewById(R.id.tv_code)).setText(
                EpassportTextUtils.translate("ep_sdk_verification_code", StringUtils.getAppString(R.string.epassport_phone_bind_code))
        );
        smsCodeTtv = (TimerTextView) view.findViewById(R.id.smsCodeTtv);
        smsCodeTtv.setText(
                EpassportTextUtils.translate("ep_sdk_get_verification_code", StringUtils.getAppString(R.string.epassport_retrieve_code))
        );

        codeEt = (EditText) view.findViewById(R.id.codeEt);
        codeEt.setHint(
                EpassportTextUtils.translate("ep_sdk_input_sms_verification_code", StringUtils.getAppString(R.string.epassport_phone_bind_input_code_tips))
        );
        bindBut = (Button) view.findViewById(R.id.bindBut);
        bindBut.setText(
                EpassportTextUtils.translate("ep_sdk_bind", StringUtils.getAppString(R.string.epassport_phone_bind_btn_tips))
        );

        skipBtn = (TextView) view.findViewById(R.id.skipBtn);
        skipBtn.setText(
                EpassportTextUtils.translate("ep_sdk_not_bind_temporarily", StringUtils.getAppString(R.string.epassport_phone_bind_skip))
        );
        interCodeLayout = (FrameLayout) view.findViewById(R.id.inter_code_layout);

        // Both calls use the views looked up above, so they have to stay after those lookups;
        // initInterCodeDropDown also needs interCodeLayout to be assigned.
        bindEvents();
        initInterCodeDropDown();
    }



    private void bindEvents() {
        actionBar.setupBackNavigation();
        actionBar.setLeftOnClickListener(view -> onBackClick(view));
        // Each edit of the phone field re-checks whether the get-code button may be enabled.
        presenter.getSubscriptions().add(RxTextView.textChanges(phoneEt)
                .subscribe(this::onPhoneTextChanged));
        // throttleFirst keeps the first click and drops any further clicks for one second, so a
        // double tap sends a single bind request.
        presenter.getSubscriptions().add(RxView.clicks(bindBut)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBindClick));
        presenter.getSubscriptions().add(RxView.clicks(smsCodeTtv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onSmsCodeClick));

        // combineLatest emits only after both fields have emitted; RxTextView.textChanges emits
        // the current text on subscribe, so the bind button gets its state straight away and again
        // on every edit of either field.
        presenter.getSubscriptions().add(Observable.combineLatest(
                RxTextView.textChanges(phoneEt),
                RxTextView.textChanges(codeEt),
                EPassportLoginBindPhoneFragment::validateInput)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setBindEnabled));

        presenter.getSubscriptions().add(RxView.clicks(skipBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSkipClick));
    }

    /**
     * Entries that are not MobileDropModel are ignored. The shown label is the entry's code, while
     * the value sent to the server is its type.
     */
    private void onInterCodeSelected(Object obj) {
        if(obj instanceof MobileDropModel) {
            MobileDropModel countryCode = (MobileDropModel) obj;
            interCodeDropDown.setText(countryCode.getCode());

            interCode = countryCode.getType();
        }
    }

    /**
     * The back arrow goes through the presenter to onSkipped, so it is handled the same way as the
     * skip button.
     */
    private void onBackClick(View view) {
        if(null != presenter) {
            // 左上角返回按钮
            presenter.onSkip();
        }
    }

    /**
     * The token comes from EPassportSdkManager at click time; the accountToken passed to
     * showAccountTips is not stored by this fragment.
     */
    private void onBindClick(Void aVoid) {
        presenter.bindPhone(EPassportSdkManager.getToken(),
                getInterCode(),
                getPhone(),
                getSmsCode());
    }

    @Override
    public void onBindSuccess(String interCode, String mobile) {
        // A callback that returns true takes over what happens next, and the fragment shows no
        // toast and leaves the activity open.
        if(!callback.onBindSuccess()) {
            ToastUtil.showToastSafely(getFragmentActivity(),
                    EpassportTextUtils.translate("ep_sdk_bind_success", StringUtils.getAppString(R.string.epassport_phone_bind_success)));
            finishActivity();
        }
    }

    @Override
    public void onBindError(Throwable e) {
        // Server errors show the message from the server; any other failure shows the generic
        // translated failure text.
        if (e instanceof ServerException) {
            ToastUtil.showToastSafely(getFragmentActivity(), ((ServerException) e).message);
        } else {
            ToastUtil.showToastSafely(getFragmentActivity(),
                    EpassportTextUtils.translate("ep_sdk_bind_failed", StringUtils.getAppString(R.string.epassport_phone_bind_fail)));
        }
    }

    private int getInterCode() {
        return interCode;
    }

    private String getPhone() {
        // Leading and trailing spaces are dropped, so "  5551234 " is sent as "5551234".
        return phoneEt.getText().toString().trim();
    }

    private String getSmsCode() {
        return codeEt.getText().toString().trim();
    }

    @Override
    public void hideLoading() {
        showProgress(true);
    }

    @Override
    public void showLoading() {
        showProgress(false);
    }

    private void finishActivity() {
        getFragmentActivity().finish();
    }

    public static EPassportLoginBindPhoneFragment newInstance() {
        EPassportLoginBindPhoneFragment fragment = new EPassportLoginBindPhoneFragment();
        return fragment;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Only the digits are checked by RegularUtils.isValidPhone; the selected calling code plays no
     * part in enabling the button.
     */
    private void onPhoneTextChanged(CharSequence charSequence) {
        // 验证码发送按钮开关
        smsCodeTtv.setEnabled(RegularUtils.isValidPhone(charSequence.toString()));
    }

    private void onSmsCodeClick(Void aVoid) {
        presenter.requestSmsCode(getInterCode(), getPhone());
    }

    /**
     * Static so it can be passed to combineLatest as the combining function; it is true only when
     * neither field is blank, and it does not check the phone format.
     */
    private static Boolean validateInput(CharSequence phone, CharSequence sms) {
        return StringUtils.noneBlank(phone, sms);
    }

    private void setBindEnabled(Boolean enabled) {
        bindBut.setEnabled(enabled);
    }

    private void onSkipClick(Void aVoid) {
        presenter.onSkip();
    }

    /**
     * Replaces the default callback; the activity calls it right after newInstance, before the
     * fragment is attached, so the replacement is in place before any bind or skip result arrives.
     */
    public void setCallback(EPassportLoginBindPhoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSmsSent() {
        // request smsCode success
        ToastUtil.showToastSafely(getFragmentActivity(),
                EpassportTextUtils.translate("ep_sdk_verification_code_sent_successfully", StringUtils.getAppString(R.string.epassport_phone_bind_send_sms_success)));
        // The countdown starts only after the server accepts the request, so a failed send leaves
        // the button usable for a retry.
        smsCodeTtv.startTimer();
    }

    @Override
    public void onSmsError(Throwable e) {
        // request smsCode fail callback
        if(e instanceof ServerException) {
            // Server code 1044 opens a modal TipsDialog whose single button only dismisses it;
            // every other server error is shown as a toast with the server's message.
            if(((ServerException) e).code == 1044) {
                // 手机号已绑定其他账号
                TipsDialog.create(getFragmentActivity())
                        .setTitleText(EpassportTextUtils.translate("ep_sdk_bind_failed", StringUtils.getAppString(R.string.epassport_phone_bind_fail)))
                        .setTipsText(
                                EpassportTextUtils.translate("ep_sdk_phone_number_already_bind_account", StringUtils.getAppString(R.string.epassport_phone_bind_fail_tips)))
                        .setButtonText(EpassportTextUtils.translate("ep_sdk_i_know", StringUtils.getAppString(R.string.epassport_i_know)),
                                Dialog::dismiss)
                        .show();
            } else {
                ToastUtil.showToastSafely(getFragmentActivity(), ((ServerException) e).message);
            }
        } else {
            ToastUtil.showToastSafely(getFragmentActivity(),
                    EpassportTextUtils.translate("ep_sdk_verification_code_send_failed", StringUtils.getAppString(R.string.epassport_phone_bind_send_sms_fail)));
        }
    }

    @Override
    public void onSkipped() {
        // 点击跳过或返回按钮的回调
        if(!callback.onSkip()) {
            // Closing the host activity is the default when the callback does not handle the skip.
            finishActivity();
        }
    }

    /**
     * @param model 待绑定手机号的账号信息
     * @param accountToken 该账号的token
     */
    @Override
    public void showAccountTips(AccountInfoNew model, String accountToken) {
        // The model is null when the intent carries no account info, and then the tip text is left
        // unchanged. The translation gets the login under the "account" parameter, and the
        // formatted Chinese sentence is used as its fallback.
        if(null != accountNameTips && null != model) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("account", model.getLogin());
            accountNameTips.setText(EpassportTextUtils.translateWithParams(
                    "ep_sdk_account_not_bind_phone_number",
                    params,
                    String.format("您的账号 %s " +
                            "未绑定手机号，存在风险，绑定后可使用手机号登录", model.getLogin())));
        }
    }
}
