/*
 * Lets the user find and pick a main account, either by personal name and ID number or by
 * enterprise number and certificate type, and then runs a verification chain for that account.
 * Leaving an input field triggers the lookup through the presenter, and tapping a row in the
 * result list fills acctId and customerId. The next button then starts a chain of presenter calls
 * whose results come back here: requestVerifyCode, then onVerifyCodeReceived calls
 * startYodaConfirm, then onYodaSuccess stores the collected values and calls submitVerify, and
 * onSubmitSuccess asks the host to show the next step. accountType, inputValue and idCardNum are
 * shared by every handler and must match the checked radio button.
 */
package com.meituan.epassport.manage.customer.find.byid;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.CustomerBottomDialog;
import com.meituan.epassport.manage.customer.OnCustomerStepCallBack;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.find.AccountListAdapter;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.CustomerBottomInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindManagerAccountFragment extends BaseFragment implements IFindCustomerAcctByIdView {

    /**
     * Final list that is handed to the adapter when the adapter is first created, so later lookups
     * refill it in place rather than replacing it.
     */
    private final List<CustomerAccountInfo.AccountInfo> accountInfos = new ArrayList<>();
    private ConstraintLayout enterpriseCardTypeLayout;
    private LinearLayout personalLayout;
    private CustomerFormEditText personNameEdit;
    private CustomerFormEditText personIdCardEdit;
    private CustomerFormEditText enterpriseNumEdit;
    private TextView nextButton;
    private RadioGroup typeRadioGroup;
    private RecyclerView accountList;
    private LinearLayout accountListLayout;
    private TextView enterpriseCardTypeText;
    /**
     * Set only in selectAccount, together with acctId and customerId; saveToViewModel reads its
     * login.
     */
    private CustomerAccountInfo.AccountInfo selectedAccount;
    // 1 = personal, 2 = enterprise
    private int accountType;
    /**
     * Holds the person's name when accountType is 1 and the enterprise number when it is 2.
     */
    private String inputValue;
    /**
     * Always the empty string for enterprise lookups.
     */
    private String idCardNum;
    /**
     * Required for enterprise lookups, and set only when a type is picked in showCertTypeDialog.
     */
    private String certType;
    private String mobile;
    private String riskToken;
    private String acctId;
    private String customerId;
    private AccountListAdapter accountAdapter;
    private OnCustomerStepCallBack stepCallBack;
    private IFindCustomerAcctByIdPresenter presenter;
    private String extraInfo;

    /**
     * Checks the personal button before bindListeners runs, so onAccountTypeChanged does not fire
     * for this default and accountType has to be set by hand to match.
     */
    private void initViews(View view) {
        typeRadioGroup = view.findViewById(R.id.type_radio_group);
        RadioButton rb = view.findViewById(R.id.personal_type);
        typeRadioGroup.check(rb.getId());
        tintRadioButton(rb);
        accountType = 1;
        rb = view.findViewById(R.id.enterprise_type);
        tintRadioButton(rb);
        personalLayout = view.findViewById(R.id.personal_layout);
        personNameEdit = view.findViewById(R.id.person_name_edit);
        personIdCardEdit = view.findViewById(R.id.person_id_card_edit);
        enterpriseNumEdit = view.findViewById(R.id.enterprise_num_edit);
        enterpriseNumEdit.setVisibility(View.GONE);
        enterpriseCardTypeLayout = view.findViewById(R.id.enterprise_crad_type_cl);
        enterpriseCardTypeLayout.setVisibility(View.GONE);
        enterpriseCardTypeText = view.findViewById(R.id.enterprise_crad_type_tv);

        accountListLayout = view.findViewById(R.id.account_list_layout);
        accountListLayout.setVisibility(View.GONE);
        accountList = view.findViewById(R.id.account_list);
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        // SRC_IN keeps the background's shape but paints it in the theme color.
        nextButton.getBackground().setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);

    }

    private void bindListeners() {
        typeRadioGroup.setOnCheckedChangeListener(this::onAccountTypeChanged);
        personNameEdit.setOnEditTextFocusChangeListener(this::onPersonNameFocusChanged);
        personIdCardEdit.setOnEditTextFocusChangeListener(this::onPersonIdFocusChanged);
        enterpriseNumEdit.setOnEditTextFocusChangeListener(this::onEnterpriseNumFocusChanged);
        enterpriseCardTypeLayout.setOnClickListener(this::onQueryClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    /**
     * Any earlier result list and selection are dropped first, so an account found for one type
     * can never be submitted under the other.
     */
    private void onAccountTypeChanged(RadioGroup radioGroup, int viewId) {
        resetAccountState();
        if (viewId == R.id.personal_type) {
            personalLayout.setVisibility(View.VISIBLE);
            enterpriseNumEdit.setVisibility(View.GONE);
            enterpriseCardTypeLayout.setVisibility(View.GONE);
            accountType = 1;
        } else {
            personalLayout.setVisibility(View.GONE);
            enterpriseNumEdit.setVisibility(View.VISIBLE);
            enterpriseCardTypeLayout.setVisibility(View.VISIBLE);
            accountType = 2;
        }

    }

    private void onPersonNameFocusChanged(boolean isFocus) {
        if (isFocus) {
            return;
        }
        // Both personal handlers read both fields, so leaving either one queries only once both
        // are filled. For example, with a name entered and the ID field empty, a toast appears and
        // no request is made.
        String name = personNameEdit.getText().replaceAll(" ", "");
        String idCard = personIdCardEdit.getText().replace(" ", "");
        inputValue = name;
        idCardNum = idCard;
        if (TextUtils.isEmpty(inputValue) || TextUtils.isEmpty(idCardNum)) {
            ToastUtil.showToast(getContext(), "请完善个人信息");
        } else {
            submitAccountQuery();
        }
    }

    private void onPersonIdFocusChanged(boolean isFocus) {
        if (isFocus) {
            return;
        }
        String name = personNameEdit.getText().replaceAll(" ", "");
        String idCard = personIdCardEdit.getText().replace(" ", "");
        inputValue = name;
        idCardNum = idCard;
        if (TextUtils.isEmpty(inputValue) || TextUtils.isEmpty(idCardNum)) {
            ToastUtil.showToast(getContext(), "请完善个人信息");
        } else {
            submitAccountQuery();
        }
    }

    /**
     * Unlike the personal fields, an empty enterprise number returns quietly without a toast.
     */
    private void onEnterpriseNumFocusChanged(boolean isFocus) {
        if (isFocus) {
            return;
        }
        String num = enterpriseNumEdit.getText().replaceAll(" ", "");
        inputValue = num;
        idCardNum = "";
        if (TextUtils.isEmpty(inputValue)) {
            return;
        }
        submitAccountQuery();
    }

    /**
     * The click is tracked even when no account is selected, in which case customerId is the empty
     * string after a reset.
     */
    private void onNextClicked(View view) {
        queryAccount(acctId);
        HashMap<String, Object> val = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("customer_ID", customerId);
        val.put("type", accountType);
        val.put("custom", custom);
        StatUtil.trackClick("42229656", "c_merchant_j97e6vks", "b_merchant_ak1tkx7y_mc", val);
    }

    /**
     * An empty id, which is the state after resetAccountState, stops the chain here with a toast.
     */
    private void queryAccount(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            ToastUtil.showToast(getContext(), "请先选择主账号");
        } else {
            presenter.requestVerifyCode(accountId);
        }

    }

    /**
     * Rows are delivered through the adapter's item click listener; a null row leaves the current
     * selection unchanged.
     */
    private void selectAccount(CustomerAccountInfo.AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        } else {
            selectedAccount = accountInfo;
            acctId = accountInfo.getAcctId();
            customerId = accountInfo.getCustomerId();
        }

    }

    /**
     * selectedAccount is left as it is, but emptying acctId is enough to make onYodaSuccess refuse
     * to continue.
     */
    private void resetAccountState() {
        accountInfos.clear();
        if (accountAdapter != null) {
            accountAdapter.clearSelection();
        }
        acctId = "";
        customerId = "";
    }

    /**
     * Tapping the certificate-type row calls queryAccounts.
     */
    private void onQueryClicked(View view) {
        presenter.queryAccounts();
    }

    /**
     * Each new query discards the previous results first. Enterprise queries stop here until a
     * certificate type has been chosen, while personal queries pass certType as it stands.
     */
    private void submitAccountQuery() {
        resetAccountState();
        if (accountType == 2 && TextUtils.isEmpty(certType)) {
            ToastUtil.showToast(getContext(), "请先选择证件类型");
            return;
        }
        presenter.submitAccountInfo(accountType, idCardNum, inputValue, certType);
    }

    /**
     * The adapter, layout manager and click listener are built on the first result only; later
     * results reuse the same adapter and only clear its selection. The cast requires the fragment
     * to be attached to an Activity.
     */
    private void setupAccountList() {
        if (accountAdapter != null) {
            accountAdapter.clearSelection();
        } else {
            accountAdapter = new AccountListAdapter(((Activity) this.getContext()), accountInfos);
            accountAdapter.setItemClickListener(this::selectAccount);
            accountList.setLayoutManager(new LinearLayoutManager(getContext()));
            accountList.setAdapter(accountAdapter);
        }
    }

    private void restoreInputs() {
        if (accountType == 1) {
            personNameEdit.setText(inputValue);
            personIdCardEdit.setText(idCardNum);
        } else {
            enterpriseNumEdit.setText(inputValue);
        }
    }

    private void tintRadioButton(RadioButton rb) {
        // getButtonDrawable exists only from API 23, so older devices keep the default button
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rb.getButtonDrawable() != null) {
                rb.getButtonDrawable().setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void showSubmitError(Throwable throwable) {
        // Only server errors reach the host's error handling; other errors show a general message.
        if (throwable instanceof ServerException) {
            if (stepCallBack != null) {
                stepCallBack.onStepError(throwable);
            }
        } else {
            ToastUtil.showToast(getContext(), "网络异常，请稍后重试");
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerStepCallBack, otherwise this cast throws
        // ClassCastException.
        stepCallBack = (OnCustomerStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the view exists, so it outlives onDestroyView and is
        // released only in onDestroy.
        presenter = new FindCustomerAcctByIdPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_manager_account_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Sets the title again when the fragment is shown after being hidden by another step.
            getActivity().setTitle("选择主账号");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the raw field text, spaces included, so onResume can put it back through
        // restoreInputs.
        if (accountType == 1) {
            if (personNameEdit != null) {
                inputValue = personNameEdit.getText();
            }
            if (personIdCardEdit != null) {
                idCardNum = personIdCardEdit.getText();
            }
        } else {
            if (enterpriseNumEdit != null) {
                inputValue = enterpriseNumEdit.getText();
            }
            idCardNum = "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreInputs();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStartWithoutParams("42229656", "c_merchant_j97e6vks");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("选择主账号");
        initViews(view);
        bindListeners();
    }

    @Override
    public void onSubmitSuccess() {
        if (stepCallBack != null) {
            stepCallBack.showStep("CheckingFragment");
        }
    }

    @Override
    public void showAccountList(List<CustomerAccountInfo.AccountInfo> accountInfoList) {
        accountListLayout.setVisibility(View.VISIBLE);
        // The list is copied into accountInfos, which the adapter was given, instead of keeping
        // the caller's list.
        accountInfos.clear();
        accountInfos.addAll(accountInfoList);
        setupAccountList();
        ToastUtil.showToast(getContext(), "获取账号信息成功");
        // Clears the error marking on whichever fields the lookup used.
        switch (accountType) {
            case 1:
                personNameEdit.setErrorViewState(false);
                personIdCardEdit.setErrorViewState(false);
                break;
            case 2:
                enterpriseNumEdit.setErrorViewState(false);

                break;
        }

    }

    @Override
    public void onAccountQueryError(Throwable e) {
        switch (accountType) {
            case 1:
                personNameEdit.setErrorViewState(true);
                personIdCardEdit.setErrorViewState(true);
                break;
            case 2:
                enterpriseNumEdit.setErrorViewState(true);
                break;
        }
        ServerException ex = null;
        if (e instanceof ServerException) {
            ex = (ServerException) e;
        }
        // A server error shows its own message; any other error shows a general failure text.
        ToastUtil.showToast(getContext(), ex == null ? "获取账号信息失败" : ex.getErrorMessage());
    }

    @Override
    public void onVerifyCodeReceived(String mobile) {
        this.mobile = mobile;
        // An empty mobile number ends the chain without a message.
        if (TextUtils.isEmpty(this.mobile)) {
            return;
        }
        presenter.startYodaConfirm(mobile);

    }

    @Override
    public void onYodaSuccess(String riskToken) {
        this.riskToken = riskToken;
        // acctId is non-empty only after selectAccount has run with that row, so selectedAccount
        // is set by the time saveToViewModel reads it.
        if (TextUtils.isEmpty(acctId) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(riskToken)) {
            ToastUtil.showToast(getContext(), "请先选择账号");
            return;
        } else {
            // Values are saved to the view model before submitVerify, so the next step can read
            // them once the submit succeeds. The last argument is true only when the work type is
            // FORGET_PASSWORD.
            saveToViewModel();
            presenter.submitVerify(acctId, mobile, riskToken, accountType, CustomerViewModelManager.getWorkType(getActivity()) == WorkType.FORGET_PASSWORD);
        }
    }

    @Override
    public void onRequestError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            // Falls back to a general text when the server error carries no message.
            String message = TextUtils.isEmpty(serverException.message) ? "获取风控校验码失败" : serverException.message;

            ToastUtil.showToast(getContext(), message);
        } else {
            ToastUtil.showToast(getContext(), "获取风控校验码失败");
        }
    }

    @Override
    public void onYodaError() {
        // Clearing the token makes the next onYodaSuccess depend on a fresh value.
        riskToken = null;
        ToastUtil.showToast(getContext(), "风控校验失败");

    }

    private void saveToViewModel() {
        CustomerViewModelManager.setAccountId(getActivity(), acctId);
        CustomerViewModelManager.setPhone(getActivity(), mobile);
        CustomerViewModelManager.setRequestCode(getActivity(), riskToken);
        CustomerViewModelManager.setCheckType(getActivity(), accountType);
        CustomerViewModelManager.setLogin(getActivity(), selectedAccount.getLogin());
        CustomerViewModelManager.setCustomerId(getActivity(), customerId);
        CustomerViewModelManager.setInputValue(getActivity(), inputValue);
        CustomerViewModelManager.setExtraInfo(getActivity(), extraInfo);
    }

    /**
     * Picking a type reruns the account query right away with the current number, once one is entered.
     */
    @Override
    public void showCertTypeDialog(Map<String, String> certMap) {
        CustomerBottomDialog dialog = new CustomerBottomDialog(getContext(), R.style.BottomDialogs);
        dialog.setOnActionClickListener(new CustomerBottomDialog.OnActionClickListener() {
            @Override
            public void onActionClick(CustomerBottomInfo info) {
                // The chosen id becomes certType, which submitAccountQuery requires for enterprise
                // queries.
                certType = info.getId();
                enterpriseCardTypeText.setText(info.getTitle());
                dialog.dismissIfShowing();
                inputValue = enterpriseNumEdit.getText().replaceAll(" ", "");
                idCardNum = "";
                if (!TextUtils.isEmpty(inputValue)) {
                    submitAccountQuery();
                }
            }
        });
        dialog.setInfosFromMap(certMap);
        dialog.showIfNotShowing();
    }

    @Override
    public void onSubmitError(Throwable throwable) {
        // Errors that are not server errors show nothing.
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException) throwable).getErrorMessage());
        }

    }

}
