/*
 * Drives the phone-number branch of account and password recovery. sendSmsForAccount sends an SMS
 * to an international code and mobile. A failed send goes through VerifyTransform.transformError
 * with a retry that resends the same map. verifyAndLoadAccounts sends the entered code, and the
 * server checks it and returns the accounts bound to the phone. Both requests run on IO and report
 * to the view on the main thread. One CompositeSubscription holds them until onDestroy.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.contract.VerifySmsContract;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportVerifySmsPresenter implements VerifySmsContract.Presenter {

    private VerifySmsContract.View view;
    private CompositeSubscription subscriptions;

    public EPassportVerifySmsPresenter(VerifySmsContract.View view) {
        this.view = view;
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void verifyAndLoadAccounts(String intercode, String mobile, String smsCode) {

        // Keys here are intercode, mobile, partType and smsCode; unlike the login-based
        // presenters, no partKey is sent.
        Map<String, String> options = new HashMap<>();
        options.put("intercode", intercode);
        options.put("mobile", mobile);
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        options.put("smsCode", smsCode);

        // Verifying the code and loading the accounts are one request, so a wrong code surfaces as
        // showAccountListError.
        loadAccountList(options);
    }

    @Override
    public void sendSmsForAccount(String intercode, String mobile) {

        // Same keys as verifyAndLoadAccounts minus smsCode; the map is reused unchanged by any
        // retry.
        Map<String, String> options = new HashMap<>();
        options.put("intercode", intercode);
        options.put("mobile", mobile);
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");

        sendSmsRequest(options, true);
    }

    private void loadAccountList(Map<String, String> options) {

        // No onErrorResumeNext here, so errors skip VerifyTransform and reach onError directly,
        // with no retry.
        subscriptions.add(
                ManagerApiService
                        .getInstance()
                        .findAccAndPasswordGetAccountList(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> showLoading())
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<AccInfo>>() {
                            @Override
                            public void onNext(EPassportApiResponse<AccInfo> response) {
                                view.hideLoading();
                                // The response's AccInfo is handed over as is; this presenter
                                // makes no null check on the response or its data, so the view
                                // receives whatever they hold.
                                view.showAccountList(response.getData());
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                view.hideLoading();
                                view.showAccountListError(throwable);
                            }
                        }))
        );
    }

    /**
     * isFirstLoad is true from sendSmsForAccount, so loading is shown. It is false from
     * retrySendSms, so loading is hidden when the retry subscribes.
     */
    private void sendSmsRequest(Map<String, String> options, boolean isFirstLoad) {

        subscriptions.add(
                ManagerApiService
                        .getInstance()
                        .findAccAndPasswordSendSms(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> handleSendSmsError(options, throwable))
                        .doOnSubscribe(() -> toggleLoading(isFirstLoad))
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                                view.hideLoading();
                                view.onSendSmsSuccess();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                view.hideLoading();
                                view.showSendSmsError(throwable);
                            }
                        }))
        );
    }

    private void showLoading() {
        view.showLoading();
    }

    /**
     * Example: the first send passes true and shows loading; a retry passes false and hides it.
     */
    private void toggleLoading(boolean isFirstLoad) {
        if (isFirstLoad) {
            showLoading();
        } else {
            view.hideLoading();
        }
    }

    /**
     * Hides loading, then gives transformError the activity, the error, the options and a callback
     * that retries with the original map.
     */
    private Observable handleSendSmsError(Map<String, String> options, Throwable throwable) {
        view.hideLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, options, map -> retrySendSms(options, map));
    }

    /**
     * Calls sendSmsRequest with the same options; the extra map is not merged in.
     */
    private void retrySendSms(Map<String, String> options, Map<String, String> extra) {
        sendSmsRequest(options, false);
    }

    /**
     * Once unsubscribed, the composite also cancels any retry added afterwards, so no callback
     * reaches the destroyed view.
     */
    @Override
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
