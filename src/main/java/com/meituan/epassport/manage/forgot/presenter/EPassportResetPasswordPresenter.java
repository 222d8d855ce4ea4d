/*
 * Carries out the final reset-password request for the reset view. It supports two variants: login
 * name, SMS code and new password, or a ticket plus a new password. Each call builds a parameter
 * map and starts an RxJava request on the IO scheduler. The result is delivered on the main
 * thread, where loading is hidden before the success or error callback. All requests are held in
 * one CompositeSubscription, which onDestroy releases.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordConstract;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportResetPasswordPresenter implements ResetPasswordConstract.Presenter {

    /**
     * The view receives every callback; it is held until the presenter is dropped, so onDestroy
     * should be called when the view goes away.
     */
    private ResetPasswordConstract.View view;
    /**
     * Collects every in-flight request. After unsubscribe, any request added later is unsubscribed
     * at once, so an instance cannot be reused once onDestroy has run.
     */
    private CompositeSubscription subscriptions;

    public EPassportResetPasswordPresenter(ResetPasswordConstract.View view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void resetPasswordByLogin(String loginName, String code, String password) {

        Map<String, String> options = new HashMap<>();
        options.put("login", loginName);
        // partType comes from the shared ParamsManager and is turned into a String by
        // concatenation, because the map holds only strings.
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        // partKey is sent as the fixed value "0" in this variant.
        options.put("partKey", "0");
        options.put("smsCode", code);
        options.put("password", password);

        // The order matters. responseTransformer unwraps the response first. subscribeOn moves the
        // network call to IO, and observeOn returns callbacks to the main thread so they can touch
        // the view. doOnSubscribe sits below subscribeOn, so showLoading runs on the thread that
        // calls this method.
        subscriptions.add(
                ManagerApiService.getInstance()
                        .findPasswordResetPassword(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::showLoading)
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                                // Loading is hidden before the view is told, so each outcome
                                // closes the spinner that doOnSubscribe opened.
                                view.hideLoading();
                                view.onResetPasswordSuccess();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                view.hideLoading();
                                view.showResetPasswordError(throwable);
                            }
                        })));
    }

    @Override
    public void resetPasswordByTicket(String ticket, String newPassword) {

        // The ticket variant sends only ticket and password, with no partType or partKey, to a
        // different endpoint.
        Map<String, String> options = new HashMap<>();
        options.put("ticket", ticket);
        options.put("password", newPassword);

        // Same pipeline as the login variant, but it calls findAccAndPasswordResetPassword and
        // shows loading through showLoadingByTicket.
        subscriptions.add(
                ManagerApiService.getInstance()
                        .findAccAndPasswordResetPassword(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::showLoadingByTicket)
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                                view.hideLoading();
                                view.onResetPasswordSuccess();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                view.hideLoading();
                                view.showResetPasswordError(throwable);
                            }
                        })));
    }

    /**
     * Used as a method reference for doOnSubscribe; showLoadingByTicket below does the same for
     * the ticket request.
     */
    private void showLoading() {
        view.showLoading();
    }

    private void showLoadingByTicket() {
        view.showLoading();
    }

    /**
     * Unsubscribing stops pending callbacks from reaching a view that has gone away.
     */
    @Override
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
