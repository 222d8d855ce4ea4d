/*
 * Turns the fragment's input into request parameter maps, calls IManagerApi on the io scheduler
 * and reports the outcome to the view on the main thread. A failed request is handed to
 * VerifyTransform.transformError together with its parameters; its retry callback calls submitBind
 * or sendSmsCode again with the parameters it supplies, which starts a new request. Every request
 * is added to one CompositeSubscription that the fragment also uses for its UI streams, and the
 * whole set is cleared in onDestroy.
 */
package com.meituan.epassport.manage.loginbind;

import android.content.Intent;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPassportLoginBindPhonePresenter implements IEPassportLoginBindPhonePresenter {

    private final IEPassportLoginBindPhoneView view;
    private final IManagerApi managerApi;
    /**
     * Tracks the running requests and what is added through getSubscriptions.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    public EPassportLoginBindPhonePresenter(IEPassportLoginBindPhoneView view) {
        // Uses the shared ManagerApiService instance; the two-argument constructor lets another
        // IManagerApi be supplied instead.
        this(view, ManagerApiService.getInstance());
    }

    public EPassportLoginBindPhonePresenter(IEPassportLoginBindPhoneView view, IManagerApi managerApi) {
        this.view = view;
        this.managerApi = managerApi;
    }

    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

    private void submitBind(final Map<String, String> params) {

        Observable<EPassportApiResponse<NormalResponse>> bind = managerApi
                .mobileBind(params);
        // The response transformer is applied first, so its errors also reach onErrorResumeNext;
        // the view's loading hooks run when the request is subscribed and again on success or
        // error.
        subscriptions.add(bind.compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(()-> {
                    view.hideLoading();
                })
                .onErrorResumeNext(throwable -> {
                    // Whatever observable verifyAndRetryBind returns replaces the failed stream;
                    // if it ends in an error, that error reaches onError below.
                    return verifyAndRetryBind(params, throwable);
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.showLoading();
                        // Reports back the same interCode and mobile values that were sent in this
                        // request's map.
                        view.onBindSuccess(params.get("interCode"), params.get("mobile"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.onBindError(e);
                    }
                })));

    }

    private void sendSmsCode(final Map<String, String> params) {
        Observable<EPassportApiResponse<NormalResponse>> smsCode = managerApi
                .sendBindSmsCode(params);

        subscriptions.add(smsCode.compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(()-> {
                    view.hideLoading();
                })
                .onErrorResumeNext(throwable -> {
                    return verifyAndRetrySms(params, throwable);
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.showLoading();
                        view.onSmsSent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.onSmsError(e);
                    }
                })));
    }

    /**
     * Calls the view's loading hook before handing the error to VerifyTransform. A retry goes
     * through submitBind again, so it gets its own subscription in the shared set.
     */
    private Observable verifyAndRetryBind(Map params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(),
                throwable,
                params,
                retryParams -> {
                    submitBind(retryParams);
                });
    }

    /**
     * Does the same as verifyAndRetryBind for the SMS request; a retry goes back through
     * sendSmsCode.
     */
    private Observable verifyAndRetrySms(Map params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable,
                params,
                retryParams -> {
                    sendSmsCode(retryParams);
                });
    }

    @Override
    public void handleIntent(Intent intent) {
        // getSerializableExtra returns null when the extra is absent, and showAccountTips returns
        // early for a null model.
        AccountInfoNew model = (AccountInfoNew) intent.getSerializableExtra("INTENT_KEY_ACCOUNT_INFO");
        String token = intent.getStringExtra("INTENT_KEY_ACCOUNT_TOKEN");
        view.showAccountTips(model, token);
    }

    @Override
    public void requestSmsCode(int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        // The calling code is sent as a decimal string, for example 86 becomes "86".
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        sendSmsCode(params);
    }

    @Override
    public void onSkip() {
        view.onSkipped();
    }

    @Override
    public void bindPhone(String accountToken, int interCode, String phone, String sms) {
        // The map holds five keys: token, interCode, mobile, smsCode, and verifyType fixed to
        // "SMS".
        Map<String, String> params = new HashMap<>();
        params.put("token", accountToken);
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", phone);
        params.put("smsCode", sms);
        params.put("verifyType", "SMS");
        submitBind(params);
    }

    @Override
    public void showLoading(boolean smssShow) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes everything in the set but leaves it usable, unlike unsubscribe(),
        // which would make it drop any subscription added later.
        subscriptions.clear();
    }
}
