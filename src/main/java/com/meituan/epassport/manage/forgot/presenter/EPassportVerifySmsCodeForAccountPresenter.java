/*
 * Drives the SMS-code-for-account screen in three network steps. It fetches the masked mobile
 * bound to a login, sends an SMS to it, and verifies the entered code. Each step builds the same
 * login, partType and partKey map, then starts an RxJava request on IO and handles results on the
 * main thread. The mask and send requests route failures through VerifyTransform.transformError,
 * with a retry that repeats the request with the same options. The verify request has no retry
 * path. The superclass receives the same view for the find-customer-account logic. This class
 * keeps its own CompositeSubscription for its three requests.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctPresenter;
import com.meituan.epassport.manage.forgot.contract.VerifySmsCodeForAccountContract;
import com.meituan.epassport.manage.forgot.model.PhoneInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportVerifySmsCodeForAccountPresenter extends FindCustomerAcctByAcctPresenter
        implements VerifySmsCodeForAccountContract.Presenter {
    /**
     * Separate from anything the superclass tracks; onDestroy here releases only the requests
     * started by this class.
     */
    private final CompositeSubscription subscriptions;
    /**
     * The same object passed to super, kept with its narrower type so the SMS and mask callbacks
     * can be called.
     */
    private final VerifySmsCodeForAccountContract.View verifyView;

    public EPassportVerifySmsCodeForAccountPresenter(VerifySmsCodeForAccountContract.View view) {
        super(view);
        subscriptions = new CompositeSubscription();
        verifyView = view;
    }

    /**
     * Example: login "abc" yields login=abc, partType from ParamsManager and partKey=0, sent with
     * isFirstLoad true.
     */
    @Override
    public void sendSmsCode(String loginName) {

        Map<String, String> options = new HashMap<>();
        options.put("login", loginName);
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        options.put("partKey", "0");
        sendSms(options, true);
    }

    /**
     * Uses the same parameter map as sendSmsCode, without an SMS code, to ask the server for the
     * masked mobile.
     */
    @Override
    public void getMaskMobile2(String loginName) {
        Map<String, String> options = new HashMap<>();
        options.put("login", loginName);
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        options.put("partKey", "0");
        requestMaskMobile(options, true);
    }

    /**
     * Same pipeline shape as sendSms. isFirstLoad is true from getMaskMobile2 and false from a
     * retry, and decides whether subscribing shows or hides loading.
     */
    private void requestMaskMobile(Map<String, String> options, boolean isFirstLoad) {
        subscriptions.add(
                ManagerApiService
                        .getInstance()
                        .findPasswordGetMaskMobile(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> handleGetMaskMobileError(options, throwable))
                        .doOnSubscribe(() -> toggleLoadingForMaskMobile(isFirstLoad))
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<PhoneInfo>>() {
                            @Override
                            public void onNext(EPassportApiResponse<PhoneInfo> phoneInfoEPassportApiResponse) {
                                verifyView.hideLoading();
                                // Checks the response, its data and the mask string before showing
                                // it. If any is null, loading is still hidden but showMaskMobile
                                // is not called and no error is reported.
                                if (phoneInfoEPassportApiResponse != null && phoneInfoEPassportApiResponse.getData() != null
                                        && phoneInfoEPassportApiResponse.getData().getMaskMobile() != null) {
                                    verifyView.showMaskMobile(phoneInfoEPassportApiResponse.getData().getMaskMobile());
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                verifyView.hideLoading();
                                verifyView.showGetMaskMobileError(throwable);
                            }
                        })));
    }

    /**
     * Runs on the main thread because the call sits below observeOn. It hides loading, then the
     * Observable returned by transformError replaces the failed stream. That handler can call the
     * lambda to run the request again.
     */
    private Observable handleGetMaskMobileError(Map<String, String> options, Throwable throwable) {
        verifyView.hideLoading();
        return VerifyTransform.transformError(verifyView.getFragmentActivity(), throwable, options, map -> retryGetMaskMobile(options, map));
    }

    private void toggleLoadingForMaskMobile(boolean showLoading) {
        if (showLoading) {
            verifyView.showLoading();
        } else {
            verifyView.hideLoading();
        }
    }

    /**
     * Repeats the mask request with the original options and loading hidden; the handler's map is
     * not added to the request.
     */
    private void retryGetMaskMobile(Map<String, String> options, Map<String, String> map) {
        requestMaskMobile(options, false);
    }

    /**
     * Reports through onSendSmsSuccess2 and showSendSmsError2, keeping the send result apart from
     * the verify result that verifySmsCode reports.
     */
    private void sendSms(Map<String, String> options, boolean isFirstLoad) {

        subscriptions.add(
                ManagerApiService
                        .getInstance()
                        .findPasswordSendSms(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> handleSendSmsError(options, throwable))
                        .doOnSubscribe(() -> toggleLoadingForSendSms(isFirstLoad))
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                                verifyView.hideLoading();
                                verifyView.onSendSmsSuccess2();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                verifyView.hideLoading();
                                verifyView.showSendSmsError2(throwable);
                            }
                        }))
        );
    }

    /**
     * Same error route as the mask request, but its retry resends the SMS.
     */
    private Observable handleSendSmsError(Map<String, String> options, Throwable throwable) {
        verifyView.hideLoading();
        return VerifyTransform.transformError(verifyView.getFragmentActivity(), throwable, options, map -> retrySendSms(options, map));
    }

    /**
     * True from sendSmsCode shows loading; false from retrySendSms hides it.
     */
    private void toggleLoadingForSendSms(boolean showLoading) {
        if (showLoading) {
            verifyView.showLoading();
        } else {
            verifyView.hideLoading();
        }
    }

    /**
     * Resends with the same options map; the extra map is not used.
     */
    private void retrySendSms(Map<String, String> options, Map<String, String> extra) {
        sendSms(options, false);
    }

    /**
     * Adds smsCode to the usual three parameters and calls the verify endpoint. With no
     * onErrorResumeNext, any failure goes straight to showSendSmsError.
     */
    @Override
    public void verifySmsCode(String loginName, String smsCode) {

        Map<String, String> options = new HashMap<>();
        options.put("login", loginName);
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        options.put("partKey", "0");
        options.put("smsCode", smsCode);

        subscriptions.add(
                ManagerApiService
                        .getInstance()
                        .findPasswordVerifySms(options)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(verifyView::showLoading)
                        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                                verifyView.hideLoading();
                                // A verified code is reported through onSendSmsSuccess, the
                                // callback without the 2 suffix.
                                verifyView.onSendSmsSuccess();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                verifyView.hideLoading();
                                verifyView.showSendSmsError(throwable);
                            }
                        })));
    }

    @Override
    public void onDestroy() {
        // No null check is needed because the field is final and set in the constructor.
        subscriptions.unsubscribe();
    }
}
