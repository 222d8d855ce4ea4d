/*
 * Drives the operator-verification step of a multi-step customer flow. Once the view exists, it
 * fetches the legal person's name. It shows that name's first character, and its last character
 * when the name has three or more characters, as fixed labels, and limits the editable middle
 * part. Whenever the name, ID or phone field loses focus with all three filled, the presenter
 * verifies them; success stores a response code and sets legalPersonVerified. Next submits only
 * when the agreement box is checked and that flag is set, then hands control to the host activity
 * through OnCustomerStepCallBack.
 */
package com.meituan.epassport.manage.customer.operator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.OnCustomerStepCallBack;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.HashMap;

/**
 * 运营商信息录入
 */
public class OperatorAuthenticationFragment extends BaseFragment implements IOperatorAuthenticationView {
    /**
     * The clickable span covers indices 4 to 16 of this text, which is the bracketed agreement
     * title including both brackets.
     */
    private static final String agreementText = "我已阅读《帐号绑定手机号变更协议》并同意全部条款";
    private static final String knbSchemeUrl = "yoda://www.portal.example/knbview";
    private static final String agreementUrl = "https://page.portal.example/html/1636512785696_d052f8/index.html";

    private TextView preBtn;
    private TextView nextBtn;

    //    个人姓名
    private EditText nameEt;
    /**
     * Shows the first character of the loaded legal-person name; the user types only the
     * characters between this label and lastNameTv.
     */
    private TextView surnameTv;
    private TextView lastNameTv;
    //    身份证号
    private CustomerFormEditText idCardEt;

    //    手机号
    private CustomerFormEditText phoneEt;
    private CheckBox privacyCheckBox;
    private TextView privacyTextTv;
    private IOperatorAuthenticationPresenter presenter;

    /**
     * Set from a successful verification and also written to the view model, which is where
     * submitAuthentication reads it back.
     */
    private String responseCode;
    /**
     * Surname label, typed middle and last-name label joined, captured each time a field loses
     * focus.
     */
    private String fullName;
    private String identityId;
    private String phone;
    /**
     * Gate for submitAuthentication: true only after onVerifySuccess, and reset to false by
     * onVerifyError.
     */
    private 	boolean legalPersonVerified = false;

    /**
     * The host activity, assigned in onAttach; used to step back, report server errors and move to
     * the next step.
     */
    private OnCustomerStepCallBack stepCallBack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_operator_authentication_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("运营商认证");
        // Views must be bound first: initPrivacyText also starts the legal-person request, whose
        // callbacks write to surnameTv, nameEt and lastNameTv.
        initViews(view);
        initPrivacyText();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerStepCallBack, or this cast throws
        // ClassCastException during attach.
        stepCallBack = (OnCustomerStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onViewCreated, so the presenter already exists when
        // initPrivacyText calls it.
        presenter = new OperatorAuthenticationPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's subscriptions, so a request still running cannot call back into a
        // destroyed fragment.
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getActivity().setTitle("运营商认证");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page-start event payload: the check type at the top level, with the customer ID nested
        // under "custom".
        HashMap<String, Object> valLab = new HashMap<>();
        HashMap<String, Object> customVal = new HashMap<>();
        customVal.put("customer_ID", CustomerViewModelManager.getCustomerId(getActivity()));
        valLab.put("type", CustomerViewModelManager.getCheckType(getActivity()));
        valLab.put("custom", customVal);
        StatUtil.trackPageStart("42163124", "c_merchant_ubb2yxsy", valLab);
    }

    private void initViews(final View rootView) {
        preBtn = rootView.findViewById(R.id.pre_btn);
        nextBtn = rootView.findViewById(R.id.next_btn);

        preBtn.setTextColor(BizThemeManager.theme.getThemeColor());
        // Tints the next button's background drawable with the theme colour, while the previous
        // button takes the same colour as its text.
        nextBtn.getBackground().setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);

        surnameTv = rootView.findViewById(R.id.person_surname_tv);
        lastNameTv = rootView.findViewById(R.id.person_last_name_tv);

        nameEt = rootView.findViewById(R.id.person_name_et);

        idCardEt = rootView.findViewById(R.id.person_id_card_edit);

        phoneEt = rootView.findViewById(R.id.person_phone_edit);
        privacyCheckBox = rootView.findViewById(R.id.cb_privacy_check);
        privacyTextTv = rootView.findViewById(R.id.tv_privacy_check_text);
    }


    private void initPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder(agreementText);

        // Opens the agreement through an ACTION_VIEW intent on the web-view scheme, passing the
        // page address as the "url" extra.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uriData = Uri.parse(knbSchemeUrl);
                intent.setData(uriData);
                intent.putExtra("url", agreementUrl);
                // Restricts the intent to this app's own package, so only an activity in this app
                // can handle the scheme.
                intent.setPackage(getActivity().getPackageName());
                getActivity().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#148AFF"));
            }
        };
        // 协议名称部分可点击
        builder.setSpan(clickableSpan, 4, 17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan,
        // and the title would not respond.
        privacyTextTv.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextTv.setText(builder);
        // Starts the legal-person name request using the request code from the view model;
        // onLegalPersonInfoLoaded or onLegalPersonInfoError receives the result.
        presenter.getLegalPersonInfo(CustomerViewModelManager.getRequestCode(getFragmentActivity()));
    }

    private void bindListeners() {

        nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the field, so verification is not sent on every
                // keystroke.
                if (hasFocus) {
                    return;
                }
                // Fixed labels and typed text are joined; for example, labels "A" and "C" with "B"
                // typed give "ABC".
                String name = surnameTv.getText() + nameEt.getText().toString().trim() + lastNameTv.getText();
                // Spaces from the formatted input are removed before the value is stored and sent.
                String idCard = idCardEt.getText().replaceAll(" ", "");
                String phone = phoneEt.getText().replace(" ", "");
                OperatorAuthenticationFragment.this.fullName = name;
                OperatorAuthenticationFragment.this.identityId = idCard;
                OperatorAuthenticationFragment.this.phone = phone;

                // The emptiness check uses only the typed middle part, because the surname label
                // alone would always make the joined name non-empty.
                if (!TextUtils.isEmpty(nameEt.getText().toString().trim()) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(idCard)) {
                    submitVerification();
                } else {
                    ToastUtil.showToast(getContext(), "请完善法人信息");
                }

            }
        });

        // The ID and phone fields run the same capture-and-verify logic as the name field when
        // they lose focus.
        idCardEt.setOnEditTextFocusChangeListener(hasFocus -> {
            onIdCardFocusChange(hasFocus);
        });
        phoneEt.setOnEditTextFocusChangeListener(hasFocus -> {
            onPhoneFocusChange(hasFocus);
        });

        preBtn.setOnClickListener(view -> onPreClick(view));
        nextBtn.setOnClickListener(view -> {
            onNextClick(view);
        });

    }

    private void onIdCardFocusChange(boolean hasFocus) {

        if (hasFocus) {
            return;
        }
        String name = surnameTv.getText() + nameEt.getText().toString().trim() + lastNameTv.getText();
        String idCard = idCardEt.getText().replaceAll(" ", "");
        String phone = phoneEt.getText().replace(" ", "");
        fullName = name;
        identityId = idCard;
        this.phone = phone;

        if (!TextUtils.isEmpty(nameEt.getText().toString().trim()) && !TextUtils.isEmpty(this.phone) && !TextUtils.isEmpty(idCard)) {
            submitVerification();
        } else {
            ToastUtil.showToast(getContext(), "请完善法人信息");
        }

    }

    private void onPhoneFocusChange(boolean hasFocus) {

        if (hasFocus) {
            return;
        }
        String name = surnameTv.getText() + nameEt.getText().toString().trim() + lastNameTv.getText();
        String idCard = idCardEt.getText().replaceAll(" ", "");
        String phone = phoneEt.getText().replace(" ", "");
        fullName = name;
        identityId = idCard;
        this.phone = phone;

        if (!TextUtils.isEmpty(nameEt.getText().toString().trim()) && !TextUtils.isEmpty(this.phone) && !TextUtils.isEmpty(idCard)) {
            submitVerification();
        } else {
            ToastUtil.showToast(getContext(), "请完善法人信息");
        }

    }

    private void onNextClick(View view) {
        submitAuthentication();
    }

    private void onPreClick(View view) {
        if (stepCallBack != null) {
            stepCallBack.onBack();
        }
    }


    private void submitAuthentication() {

        // The agreement checkbox is checked before the verification flag, so an unchecked box is
        // reported first even when verification also failed.
        if (!privacyCheckBox.isChecked()) {
            ToastUtil.showToast(getContext(), "请阅读《账号绑定手机号变更协议》");
            return;
        }

        if (!legalPersonVerified) {
            ToastUtil.showToast(getContext(), "法人信息有误");
            return;
        }



        // Every argument comes from the view model; resetPassword is true only when the work type
        // is FORGET_PASSWORD.
        presenter.submitInfo(CustomerViewModelManager.getAccountId(getActivity()), CustomerViewModelManager.getRequestCode(getActivity()), CustomerViewModelManager.getResponseCode(getActivity()), CustomerViewModelManager.getCheckType(getActivity()), CustomerViewModelManager.getWorkType(getActivity()) == WorkType.FORGET_PASSWORD);

    }

    private void submitVerification() {
        // Sends the values last captured on focus loss, not the fields' current text.
        presenter.verifyLegalPersonInfo2(CustomerViewModelManager.getRequestCode(getFragmentActivity()), fullName, identityId, phone);

    }

    @Override
    public void showSubmitError(Throwable throwable) {
        // Only ServerException is passed on to the step callback. Other errors show a general
        // message.
        if (throwable instanceof ServerException) {
            if (stepCallBack != null) {
                stepCallBack.onStepError(throwable);
            }
        } else {
            ToastUtil.showToast(getContext(), "网络异常，请稍后重试");
        }
    }


    @Override
    public void onLegalPersonInfoLoaded(LegalPersonInfo info) {
        // An empty or null name leaves the name fields in their layout state and changes nothing
        // else.
        String legalPersonName = info.getName();
        if (!TextUtils.isEmpty(legalPersonName)) {
            if (legalPersonName.length() < 2) {
                ToastUtil.showToast(getContext(), legalPersonName.length() + "");
                return;
            }
            surnameTv.setText(String.valueOf(legalPersonName.charAt(0)));
            // Worked lengths: for 2 characters, lastNameTv is hidden and 1 character is editable;
            // for 3 characters ("A", "B", "C"), 1 is editable; for 6 characters, 4 are editable.
            int maxEditNameLen = legalPersonName.length() - 1;
            if (legalPersonName.length() == 2) {
                lastNameTv.setVisibility(View.GONE);
                maxEditNameLen = 1;
            } else {
                lastNameTv.setText(String.valueOf(legalPersonName.charAt(legalPersonName.length() - 1)));
                maxEditNameLen = maxEditNameLen - 1;
                lastNameTv.setVisibility(View.VISIBLE);
            }
            // Below 5 editable characters, the field is given 30dp per character (4 gives 120dp)
            // and a matching LengthFilter. From 5 up, the width is fixed at 150dp and no length
            // filter is set here.
            if (maxEditNameLen < 5) {
                int width = maxEditNameLen * 30;
                nameEt.setWidth(DensityUtil.dp2px(getContext(), width));
                InputFilter[] inputFilters = new InputFilter[1];
                inputFilters[0] = new InputFilter.LengthFilter(maxEditNameLen);
                nameEt.setFilters(inputFilters);
            } else {
                nameEt.setWidth(DensityUtil.dp2px(getContext(), 150));
            }
            // The labels and the field become visible only after a name of at least two characters
            // has been laid out.
            surnameTv.setVisibility(View.VISIBLE);
            nameEt.setVisibility(View.VISIBLE);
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
    public void onSubmitSuccess() {
        if (stepCallBack != null) {
            // Moves the flow to the step registered as "CheckingFragment".
            stepCallBack.showStep("CheckingFragment");
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onVerifySuccess(LegalPersonResultInfo info) {
        // The response code is kept both here and in the view model, where submitAuthentication
        // reads it.
        responseCode = info.getResponseCode();
        CustomerViewModelManager.setResponseCode(getActivity(), responseCode);
        legalPersonVerified = true;
    }

    @Override
    public void onVerifyError(Throwable e) {
        // Clearing the flag blocks submission until a later verification succeeds; only server
        // errors show their message.
        legalPersonVerified = false;
        if (e instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException) e).getErrorMessage());
        }
    }

    @Override
    public void onLegalPersonInfoError(Throwable throwable) {
        // Hides all three name views, then steps back through the callback, so this step cannot
        // continue without the legal-person name.
        surnameTv.setVisibility(View.GONE);
        nameEt.setVisibility(View.GONE);
        lastNameTv.setVisibility(View.GONE);
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException) throwable).getErrorMessage());
        }
        if (stepCallBack != null) {
            stepCallBack.onBack();
            return;
        }
    }
}
