/*
 * Sends the new-phone SMS and bind requests through ManagerApiService. Each request runs on the IO
 * scheduler and delivers results on the main thread. The view's progress is turned on at
 * subscription and off before each result callback. SMS errors go to VerifyTransform with
 * doSendSmsCode and the request map. A submit error with server code 1018 opens the already-bound
 * dialog instead of reporting failure.
 */
package com.meituan.epassport.manage.customerv2.bindphone;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountBindPhonePresenter implements IFindAccountBindPhonePresenter {
    /**
     * Receives every progress and result callback; set once in the constructor.
     */
    private IFindAccountBindPhoneView view;

    /**
     * Every request subscription is added here.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public FindAccountBindPhonePresenter(IFindAccountBindPhoneView view) {
        this.view = view;
    }

    /**
     * Codes for the "forceBind" request field, sent as the strings "0" and "1".
     */
    public interface BindPhoneType {
        int NORMAL_BIND = 0;
        int FORCE_BIND = 1;
    }

    private Observable handleVerifyError(Map map, Throwable e) {
        // Progress is turned off before the error is handed on, because the returned stream may
        // not reach the subscriber's callbacks.
        view.showLoading();
        // Passes doSendSmsCode and the original map with the error; the returned Observable
        // replaces the failed stream.
        return VerifyTransform.transformError(view.getFragmentActivity(), e, map, this::doSendSmsCode);
    }

    private Observable handleSubmitError(Map map, Throwable throwable) {
        view.showLoading();
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            // Server code 1018 opens the already-bound dialog with the same map, so a forced bind
            // can resend it. Observable.empty then completes without onNext or onError, so neither
            // submit callback runs.
            if (exception.code == 1018) {
                view.showAlreadyBoundDialog(map, exception.message);
                return Observable.empty();
            }
        }
        // Any other error goes on to the subscriber's onError and then to view.onSubmitError.
        return Observable.error(throwable);
    }

    @Override
    public void requestSmsCode(String accountId, String findCategory, int interCode, String phoneNumber) {
        final Map<String, String> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("findCategory", findCategory);
        // The dialing code is sent as text, for example 86 becomes "86".
        map.put("interCode", String.valueOf(interCode));
        map.put("loginPhone", phoneNumber);
        doSendSmsCode(map);
    }

    @Override
    public void submitBindPhone(String accountId, String findCategory, int interCode, String loginPhone, String smsCode, boolean resetPassword, int forceBind) {
        // Values are Objects because resetPassword is stored as a Boolean while every other field
        // is a String.
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("findCategory", findCategory);
        map.put("interCode", String.valueOf(interCode));
        map.put("loginPhone", loginPhone);
        map.put("smsCode", smsCode);
        map.put("resetPassword", resetPassword);
        map.put("forceBind", String.valueOf(forceBind));
        submitNewPhone2(map);
    }

    /**
     * Public so the fragment's already-bound dialog can resend a map it has changed.
     */
    public void submitNewPhone2(final Map<String, Object> map) {
        subscriptions.add(ManagerApiService.getInstance().submitNewPhone(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .onErrorResumeNext(e -> handleSubmitError(map, e))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        // Progress is turned off before the view handles the result, in both
                        // onNext and onError.
                        view.showLoading();
                        view.onSubmitSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.showLoading();
                        view.onSubmitError(throwable);
                    }
                })));
    }

    /**
     * Takes the same map that requestSmsCode builds, so the verification path can resend an
     * identical request.
     */
    private void doSendSmsCode(final Map<String, String> map) {
        subscriptions.add(ManagerApiService.getInstance().sendNewPhoneSmsCode(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .onErrorResumeNext(e -> handleVerifyError(map, e))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        view.showLoading();
                        view.onSendSmsSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.onSendSmsError(e);
                    }
                })));
    }

}
