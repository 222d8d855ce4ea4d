/*
 * Carries out the view side of account lookup and verification for a host view, forwarding
 * activity access to that host. showAccountChoices routes the matched accounts by a remote feature
 * flag. With the flag open, an account opens CustomerFindManagerActivity directly. With it closed,
 * an account fills customerViewModel and asks the presenter for a verify code. The code then flows
 * through onVerifyCodeReceived, startYodaConfirm and onYodaSuccess into CustomerManagerActivity. A
 * single match skips the choice dialog; several matches show ChooseAccDialogFragment with the
 * matching callback.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meituan.epassport.base.horn.EpassportCommonHorn;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.CustomerManagerActivity;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.ChooseAccDialogFragment;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customerv2.CustomerFindManagerActivity;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModel;

public class FindCustomerAcctByAcctViewDelegate
        implements IFindCustomerAcctByAcctView {
    private final IFindCustomerAcctByAcctView hostView;
    private final IFindCustomerAcctByAcctPresenter presenter;
    private final WorkType workType;
    /**
     * Assigned only in prepareCustomerModel, so onVerifyCodeReceived and onYodaSuccess rely on an
     * account having gone through proceedWithAccount first.
     */
    private CustomerViewModel customerViewModel;
    /**
     * Hosts the account choice dialogs shown in showAccountChoices.
     */
    private final FragmentManager fragmentManager;

    public FindCustomerAcctByAcctViewDelegate(IFindCustomerAcctByAcctView hostView,
                                              IFindCustomerAcctByAcctPresenter presenter, WorkType workType, FragmentManager fragmentManager) {
        this.hostView = hostView;
        this.presenter = presenter;
        this.workType = workType;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onVerifyCodeReceived(String verifyCode) {
        // The received code is stored in the model's password field before the presenter starts
        // the confirm step, so the model carries it into onYodaSuccess.
        customerViewModel.setPassword(verifyCode);
        presenter.startYodaConfirm(verifyCode);
    }

    @Override
    public void onYodaSuccess(String riskSessionId) {
        // riskSessionId is stored as the request code, then the whole model is passed
        // to CustomerManagerActivity.
        customerViewModel.setRequestCode(riskSessionId);
        Intent intent = CustomerManagerActivity.createIntent
                (hostView.getFragmentActivity(), customerViewModel);
        hostView.getFragmentActivity().startActivity(intent);
    }

    @Override
    public void onYodaError() {
        // Fixed toast text; no retry is started here.
        ToastUtil.showToast(hostView.getFragmentActivity(), "风控校验失败");
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * A ServerException shows a toast with its message; any other error shows a general message.
     */
    @Override
    public void onRequestError(Throwable error) {
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            ToastUtil.showToast(hostView.getFragmentActivity(),
                    serverException.getErrorMessage());
        } else {
            ToastUtil.showToast(hostView.getFragmentActivity(), "网络异常，请稍后重试");
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Delegates to the host so every toast and intent uses the host's activity.
        return hostView.getFragmentActivity();
    }


    @Override
    public void showFindError(Throwable error) {
        // A ServerException shows its own message; any other error shows a general message.
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            ToastUtil.showToast(hostView.getFragmentActivity(),
                    serverException.getErrorMessage());
        } else {
            ToastUtil.showToast(hostView.getFragmentActivity(), "网络异常，请稍后重试");
        }
    }

    @Override
    public void showAccountChoices(CustomerAccountInfo customerAccountInfo) {
        // A null or empty account list returns without any message or navigation.
        if (customerAccountInfo.getCustomerAcctInfos() == null ||
                customerAccountInfo.getCustomerAcctInfos().size() == 0) {
            return;
        }
        // Flag "ep_customer_find_account" picks between opening the find screen directly and the
        // verify-code path. The two paths differ only in the callback and the dialog tag.
        if(EpassportCommonHorn.isFeatureOpen(getFragmentActivity(),"ep_customer_find_account")){
            if (customerAccountInfo.getCustomerAcctInfos().size() == 1) {
                // Exactly one match, for example a list of size 1, skips the dialog and uses
                // element 0.
                openFindAccount(customerAccountInfo.getCustomerAcctInfos().get(0));
            } else {
                ChooseAccDialogFragment chooseAccDialogFragment =
                        ChooseAccDialogFragment.newInstance(customerAccountInfo);
                chooseAccDialogFragment.setCallback(this::openFindAccount);
                chooseAccDialogFragment.show(fragmentManager, "customersV2");
            }
        }else{
            if (customerAccountInfo.getCustomerAcctInfos().size() == 1) {
                proceedWithAccount(customerAccountInfo.getCustomerAcctInfos().get(0));
            } else {
                ChooseAccDialogFragment chooseAccDialogFragment =
                        ChooseAccDialogFragment.newInstance(customerAccountInfo);
                chooseAccDialogFragment.setCallback(this::proceedWithAccount);
                chooseAccDialogFragment.show(fragmentManager, "customers");
            }
        }

    }

    /**
     * The model must be prepared before the code request so the later verify callbacks find it
     * filled.
     */
    private void proceedWithAccount(CustomerAccountInfo.AccountInfo account) {
        if (account == null) {
            return;
        }
        prepareCustomerModel(account);
        presenter.requestVerifyCode(account.getAcctId());
    }

    private void prepareCustomerModel(CustomerAccountInfo.AccountInfo account) {
        if (account == null) {
            return;
        }
        customerViewModel = new CustomerViewModel();
        try {
            customerViewModel.setAccountId(account.getAcctId());
            // The customer type string is parsed as an int, so "2" becomes 2. A non-numeric value
            // throws NumberFormatException, which the catch below swallows. The model then keeps
            // the account id set above, but the customer id, name, login and work type stay unset.
            customerViewModel.setCheckType(Integer.parseInt(account.getCustomerType()));
            customerViewModel.setCustomerId(account.getCustomerId());
            customerViewModel.setCustomerName(account.getCustomerName());
            customerViewModel.setLogin(account.getLogin());
            customerViewModel.setWorkType(workType);
        } catch (Throwable ignore) {
            // ignore
        }
    }

    /**
     * Builds its own FindAccountViewModel and leaves customerViewModel untouched.
     */
    private void openFindAccount(CustomerAccountInfo.AccountInfo account) {
        if (account == null) {
            return;
        }
        FindAccountViewModel findAccountViewModel = new FindAccountViewModel();
        try {
            findAccountViewModel.setAccountId(account.getAcctId());
            findAccountViewModel.setCheckType(Integer.parseInt(account.getCustomerType()));
            findAccountViewModel.setCustomerId(account.getCustomerId());
            findAccountViewModel.setCustomerName(account.getCustomerName());
            findAccountViewModel.setLogin(account.getLogin());
            findAccountViewModel.setWorkType(workType);
            // The intent is built and started inside the try. A parse failure above therefore
            // skips the screen without any message.
            Intent intent = CustomerFindManagerActivity.
                    createIntentWithModel(hostView.getFragmentActivity(), findAccountViewModel);
            hostView.getFragmentActivity().startActivity(intent);
        } catch (Throwable ignore) {
            // ignore
        }
    }
}
