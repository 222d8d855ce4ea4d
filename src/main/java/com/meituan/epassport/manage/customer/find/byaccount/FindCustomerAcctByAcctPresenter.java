/*
 * Looks up customer accounts by a login string and hands the result to the view. searchByAccount
 * sends one "login" parameter to getCustomerAcctInfosByAcc, does the network work on the io
 * scheduler and delivers on the main thread. Loading is shown at subscribe time. The outcome goes
 * to handleAccountResponse or handleError, and both hide loading first. Each subscription joins
 * the subscriptions collection inherited from VerifyPresenter.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.customer.find.VerifyPresenter;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindCustomerAcctByAcctPresenter extends VerifyPresenter
        implements IFindCustomerAcctByAcctPresenter {
    /**
     * Same object passed to super, kept with its narrower type so the account-search callbacks can
     * be reached.
     */
    private IFindCustomerAcctByAcctView view2;

    public FindCustomerAcctByAcctPresenter(IFindCustomerAcctByAcctView view2) {
        super(view2);
        this.view2 = view2;
    }

    /**
     * hideLoading runs first on every result, pairing with the showLoading sent at subscribe. A
     * null response or null data then ends silently, with no error shown.
     */
    private void handleAccountResponse(EPassportApiResponse<CustomerAccountInfo> response) {
        view2.hideLoading();
        if (response == null || response.getData() == null) {
            return;
        }
        view2.showAccountChoices(response.getData());
    }

    private void handleError(Throwable throwable) {
        view2.hideLoading();
        view2.showFindError(throwable);
    }

    @Override
    public void searchByAccount(String account) {
        // Sized 2 for the single "login" entry.
        Map<String, String> params = new HashMap<>(2);
        params.put("login", account);
        Subscription subscription = ManagerApiService.getInstance()
                .getCustomerAcctInfosByAcc(params)
                .compose(RxTransformer.<CustomerAccountInfo>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view2::showLoading)
                .subscribe(this::handleAccountResponse, this::handleError);
        // Kept with the other subscriptions held by the base presenter.
        subscriptions.add(subscription);
    }
}
