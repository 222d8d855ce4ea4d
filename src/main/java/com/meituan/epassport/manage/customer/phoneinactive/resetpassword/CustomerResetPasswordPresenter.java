/*
 * Sends the account id and new password to the server for verification and reports progress and
 * the outcome back to ICustomerResetPasswordView. Each request's subscription is held in a
 * CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CustomerResetPasswordPresenter implements ICustomerResetPasswordPresenter{

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final ICustomerResetPasswordView view;

    public CustomerResetPasswordPresenter(ICustomerResetPasswordView view) {
        this.view = view;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void showLoading(boolean overlay) {

    }

    @Override
    public void onDestroy() {
        // Unsubscribes any request still running so its handlers no longer reach the view.
        subscriptions.clear();
    }

    @Override
    public void verifyPassword2(String accountId, String newPassword) {
        Map<String, String> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("password", newPassword);
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the view can update widgets. doOnSubscribe shows loading as soon as subscribe is called,
        // on the caller's thread.
        Subscription subscription = ManagerApiService.getInstance().verifyPassword(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(this::handleResetSuccess, this::handleResetError);
        subscriptions.add(subscription);

    }

    /**
     * Both handlers hide loading before anything else, so the progress indicator closes on either
     * outcome.
     */
    private void handleResetSuccess(EPassportApiResponse result) {
        view.hideLoading();
        view.onResetSuccess();
    }

    private void handleResetError(Throwable throwable) {
        view.hideLoading();
        view.showError(throwable);
    }

}
