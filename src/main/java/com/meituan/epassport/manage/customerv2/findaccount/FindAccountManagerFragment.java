/*
 * Lets a user look up accounts either by person (name plus ID card) or by enterprise number, then
 * pick one and move on to the next find-account step. Clicks on the two type tabs switch the
 * visible form and the current accountType, and the next button runs submitSearch, which checks
 * the inputs and hands them to the presenter. The presenter reports back through the
 * IFindAccountManagerView methods. A non-empty account list opens a selection dialog. Choosing an
 * account saves its fields into FindAccountViewModelManager and then requests its category, whose
 * success calls the host's onStepForward.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.CustomerSelectAccountDialog;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FindAccountManagerFragment extends BaseFragment implements IFindAccountManagerView {
    private TextView enterpriseTypeView;
    private TextView personTypeView;
    private TextView nextButton;
    private CustomerFormEditText personNameInput;
    private CustomerFormEditText personIdCardInput;
    private CustomerFormEditText enterpriseNumInput;
    private IFindAccountManagerPresenter presenter;
    /**
     * Set from the host context in onAttach and checked for null before onStepForward is called.
     */
    private OnCustomerFindStepCallBack callback;
    // 1 = person, 2 = enterprise
    private int accountType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // OnCustomerFindStepCallBack, so this fragment can only be attached to such a host.
        callback = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this view reference and reports each request result back through the
        // IFindAccountManagerView methods.
        presenter = new FindAccountManagerPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_manager_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same pair of tracking identifiers as reportClickEvent and the dialog's click
        // report.
        StatUtil.trackPageStartWithoutParams("42252049", "c_merchant_uxisyvvf");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClickListeners();
    }

    private void initViews(View view) {
        // Enterprise is the default type, so the enterprise tab starts selected and the person
        // fields start hidden. This has to match the default input binding that bindClickListeners
        // sets up.
        accountType = 2;
        enterpriseTypeView = view.findViewById(R.id.customer_type_enterprise);
        enterpriseTypeView.setSelected(true);
        personTypeView = view.findViewById(R.id.customer_type_personage);
        personTypeView.setSelected(false);
        personNameInput = view.findViewById(R.id.find_account_person_name);
        personIdCardInput = view.findViewById(R.id.find_account_person_id_card);
        enterpriseNumInput = view.findViewById(R.id.find_account_enterprise_num);
        nextButton = view.findViewById(R.id.next_btn);
        setPersonFieldsVisibility(View.GONE);
    }

    private void setPersonFieldsVisibility(int visibility) {
        personNameInput.setVisibility(visibility);
        personIdCardInput.setVisibility(visibility);
    }

    private void setEnterpriseNumVisibility(int visibility) {
        enterpriseNumInput.setVisibility(visibility);
    }

    /**
     * throttleFirst passes the first click and drops any further clicks on the same view for one
     * second, so a double tap cannot switch twice or send two searches. At first only the
     * enterprise number input is bound to the next button, matching the enterprise default set in
     * initViews.
     */
    private void bindClickListeners() {
        // 切换为企业主体类型
        RxView.clicks(enterpriseTypeView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onEnterpriseClicked);
        RxView.clicks(personTypeView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onPersonClicked);
        // 按钮的处理
        RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNextClicked);
        // 默认的输入框检查
        StateObservable
                .create()
                .addObservable(enterpriseNumInput.getEditText())
                .bindView(nextButton);
    }

    private void onEnterpriseClicked(Void aVoid) {
        switchAccountType(2);
    }

    private void onPersonClicked(Void aVoid) {
        switchAccountType(1);
    }

    private void onNextClicked(Void aVoid) {
        submitSearch();
    }

    /**
     * Stores the new type first so that submitSearch and saveAccountInfo read it. It then swaps
     * the tab selection, shows only the inputs for that type and binds the next button to exactly
     * those inputs. Any value other than 1 takes the enterprise branch here.
     */
    private void switchAccountType(int type) {
        accountType = type;
        if (type == 1) {
            enterpriseTypeView.setSelected(false);
            personTypeView.setSelected(true);
            setPersonFieldsVisibility(View.VISIBLE);
            setEnterpriseNumVisibility(View.GONE);
            StateObservable
                    .create()
                    .addObservable(personNameInput.getEditText())
                    .addObservable(personIdCardInput.getEditText())
                    .bindView(nextButton);
        } else {
            enterpriseTypeView.setSelected(true);
            personTypeView.setSelected(false);
            setPersonFieldsVisibility(View.GONE);
            setEnterpriseNumVisibility(View.VISIBLE);
            StateObservable
                    .create()
                    .addObservable(enterpriseNumInput.getEditText())
                    .bindView(nextButton);
        }
    }

    /**
     * Checks the visible inputs again even though the button is bound to them, and shows a toast
     * instead of calling the presenter when any of them is empty. For a person, the ID card is
     * sent as customerCode and the name as customerName. For an enterprise, the number is sent as
     * customerName with an empty customerCode.
     */
    private void submitSearch() {
        if (accountType == 1) {
            String name = personNameInput.getText();
            String idCard = personIdCardInput.getText();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                ToastUtil.showToast(getContext(), "请完善个人信息");
                return;
            }
            presenter.searchPersonAccounts(accountType, idCard, name);
        } else if (accountType == 2) {
            String name = enterpriseNumInput.getText();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(getContext(), "请完善身份信息");
                return;
            }
            presenter.searchEnterpriseAccounts(accountType, name);
        }
    }

    /**
     * Only reached with a non-empty list, because the presenter shows a toast instead for null or
     * empty results. With exactly one account, the dialog is told to select index 0 directly;
     * otherwise it gets the whole list to choose from.
     */
    @Override
    public void showAccountList(final List<CustomerAccountInfo.AccountInfo> customerAcctInfos) {
        CustomerSelectAccountDialog dialog = new CustomerSelectAccountDialog(getFragmentActivity(), R.style.BottomDialogs);
        if (customerAcctInfos.size() == 1) {
            dialog.selectAccount(customerAcctInfos, 0);
        } else {
            dialog.updateAccounts(customerAcctInfos);
        }
        // The account fields are saved before requestCategory so that later steps can read them
        // from FindAccountViewModelManager once onCategoryLoaded moves the flow forward.
        dialog.setOnActionClickListener(accountInfo -> {
            // AutoSave in ViewModel
            dialog.closeDialog();
            saveAccountInfo(accountInfo);
            presenter.requestCategory(accountInfo.getAcctId());
            CustomerPointUtils.reportClickWithResult(getFragmentActivity(), "42252049",
                    "c_merchant_uxisyvvf",
                    "b_merchant_q69zd2v1_mc", 0);
        });
        dialog.showDialog();
        // Reports result 0 each time the dialog opens; the error handlers report the server error
        // code under the same identifier instead.
        reportClickEvent("b_merchant_duzyuibv_mc", 0);
    }

    @Override
    public void showAccountError(Throwable throwable) {
        // Only a ServerException is shown to the user and reported; any other throwable is dropped
        // here without a message.
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            ToastUtil.showToast(getContext(), exception.getErrorMessage());
            reportClickEvent("b_merchant_duzyuibv_mc", exception.code);
        }
    }

    @Override
    public void onCategoryLoaded(CategoryInfo data) {
        // The loaded category data is not used here; success only moves the host flow forward.
        if (callback != null) {
            callback.onStepForward();
        }
    }

    @Override
    public void showCategoryError(Throwable throwable) {
        // Same handling as showAccountError, so a failed category request keeps the user on this
        // page with the selected account already saved.
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            ToastUtil.showToast(getContext(), exception.getErrorMessage());
            reportClickEvent("b_merchant_duzyuibv_mc", exception.code);
        }
    }

    /**
     * Writes the chosen account into state keyed by the host activity. checkType records
     * accountType as it was when the account was picked, which is 1 or 2 depending on the active
     * tab.
     */
    private void saveAccountInfo(CustomerAccountInfo.AccountInfo accountInfo) {
        FindAccountViewModelManager.setAccountId(getActivity(), accountInfo.getAcctId());
        FindAccountViewModelManager.setCheckType(getActivity(), accountType);
        FindAccountViewModelManager.setLogin(getActivity(), accountInfo.getLogin());
        FindAccountViewModelManager.setCustomerId(getActivity(), accountInfo.getCustomerId());
        FindAccountViewModelManager.setCustomerName(getActivity(), accountInfo.getCustomerName());
        FindAccountViewModelManager.setPhone(getActivity(), accountInfo.getPhone());
    }

    /**
     * The presenter calls hideLoading when a request is subscribed and showLoading when it
     * delivers a result or error. As a result, showProgress receives true at the start of a
     * request and false at the end.
     */
    @Override
    public void hideLoading() {
        showProgress(true);
    }

    @Override
    public void showLoading() {
        showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Nests the result as {custom: {result: value}} before sending the click event. The value is 0
     * when a list is shown, or the server error code on failure.
     */
    private void reportClickEvent(String bidClick, int result) {
        Map<String, Object> val_lab = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("result", result);
        val_lab.put("custom", custom);
        StatUtil.trackClick("42252049", "c_merchant_uxisyvvf",
                bidClick, val_lab);
    }
}
