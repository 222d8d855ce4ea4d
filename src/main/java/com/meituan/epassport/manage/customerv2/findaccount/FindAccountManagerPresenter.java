/*
 * Runs the two network calls behind the find-account screen and pushes their outcomes to the view.
 * Both account searches go through requestAccountInfos, which sends customerType, customerCode and
 * customerName, while requestCategory sends the chosen accountId. Each call runs on the io
 * scheduler, is observed on the Android main thread and wraps its subscriber in
 * SelfSafeSubscriber. All of these subscriptions are kept in one CompositeSubscription. The view's
 * hideLoading is called at subscribe time, and showLoading runs first in both onNext and onError
 * before the result reaches the view.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountManagerPresenter implements IFindAccountManagerPresenter {
    /**
     * Collects the account and category request subscriptions that this presenter creates.
     */
    private final CompositeSubscription subscriptions;
    private IFindAccountManagerView view;

    public FindAccountManagerPresenter(IFindAccountManagerView view) {
        this.subscriptions = new CompositeSubscription();
        this.view = view;
    }

    /**
     * accountType is sent as its decimal string, so 2 becomes "2". codePerson fills customerCode
     * and codeName fills customerName, which means the enterprise path sends an empty
     * customerCode.
     */
    private void requestAccountInfos(int accountType, String codePerson, String codeName) {
        Map<String, String> params = new HashMap<>();
        params.put("customerType", String.valueOf(accountType));
        params.put("customerCode", codePerson);
        params.put("customerName", codeName);
        subscriptions.add(
                ManagerApiService.getInstance()
                        .getCustomerAcctInfos(params)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::hideLoading)
                        .subscribe(new SelfSafeSubscriber<>(
                                new AbstractSubscriber<EPassportApiResponse<CustomerAccountInfo>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<CustomerAccountInfo> customerAccountInfoEPassportApiResponse) {
                                        view.showLoading();
                                        // A null response, null data, null list or empty list all
                                        // fall through to the not-found toast. Only a list with at
                                        // least one entry reaches showAccountList, which then
                                        // returns early.
                                        if (customerAccountInfoEPassportApiResponse != null) {
                                            if (customerAccountInfoEPassportApiResponse.getData() != null &&
                                                    customerAccountInfoEPassportApiResponse.getData().getCustomerAcctInfos() != null
                                                    && customerAccountInfoEPassportApiResponse.getData().getCustomerAcctInfos().size() != 0) {
                                                view.showAccountList(customerAccountInfoEPassportApiResponse.getData().getCustomerAcctInfos());
                                                return;
                                            }
                                        }
                                        ToastUtil.showToast(view.getFragmentActivity(), "未找到账号，请确认签约身份信息是否正确");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        view.showLoading();
                                        view.showAccountError(e);
                                    }
                                }))
        );
    }

    /**
     * The response data goes to onCategoryLoaded without a null check; the fragment ignores it and
     * only steps forward.
     */
    @Override
    public void requestCategory(String accountId) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        subscriptions.add(
                ManagerApiService.getInstance()
                        .getFindCategory(params)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::hideLoading)
                        .subscribe(new SelfSafeSubscriber<>(
                                new AbstractSubscriber<EPassportApiResponse<CategoryInfo>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<CategoryInfo> response) {
                                        view.showLoading();
                                        view.onCategoryLoaded(response.getData());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        view.showLoading();
                                        view.showCategoryError(e);
                                    }
                                }))
        );
    }

    @Override
    public void searchPersonAccounts(int accountType, String codePerson, String codeName) {
        requestAccountInfos(accountType, codePerson, codeName);
    }

    @Override
    public void searchEnterpriseAccounts(int accountType, String codeName) {
        requestAccountInfos(accountType, "", codeName);
    }
}
