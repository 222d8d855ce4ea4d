/*
 * Runs the rebind-phone flow: each public action packs its inputs into a string map, sends it
 * through a ManagerApiService request on the io scheduler, and reports the outcome to the view on
 * the main thread. Every request is added to subscriptions2, so onDestroy cancels whatever is
 * still pending. Failures first go to VerifyTransform.transformError along with a callback that
 * reruns the same request with a map. The new-phone bind also has a second handler for two server
 * codes. The view's loading indicator is shown when a request starts and hidden on success, on
 * error and in each error handler.
 */
package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctPresenter;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportRebindPhonePresenter extends FindCustomerAcctByAcctPresenter
        implements IEPassportRebindPhonePresenter {

    /**
     * Collects every request this presenter starts, including reruns from the retry callbacks, so
     * one clear cancels all of them.
     */
    private final CompositeSubscription subscriptions2 = new CompositeSubscription();
    /**
     * Same object handed to the superclass, kept under its rebind-specific type so the rebind
     * callbacks can be called without casting.
     */
    private final IEPassportRebindPhoneView view3;

    public EPassportRebindPhonePresenter(IEPassportRebindPhoneView phoneView) {
        super(phoneView);
        this.view3 = phoneView;

    }

    @Override
    public void showLoading(boolean pullToRefresh) {
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes all pending requests so no callback reaches a destroyed view. Unlike
        // unsubscribe, it leaves the composite usable for later additions.
        subscriptions2.clear();
    }

    @Override
    public void onPause() {
    }

    /**
     * Sends forceBind as the "forcebind" value; bindPhoneWithoutForce builds the same map without
     * that key. Both go through verifyNewMobile2, so both get the server-code handling there.
     */
    @Override
    public void bindPhone(int interCode, String phone, String smsCode, int forceBind) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        map.put("interCode", String.valueOf(interCode));
        map.put("forcebind", String.valueOf(forceBind));
        // Concatenating with "" turns the part type into a string, since the map holds only
        // strings.
        map.put("partType", "" + ParamsManager.INSTANCE.getParams().getPartType());
        verifyNewMobile2(map);
    }

    /**
     * Only the code is sent; the old phone number is not part of this request.
     */
    @Override
    public void verifyOldSmsCode(String smsCode) {
        Map<String, String> map = new HashMap<>();
        map.put("smsCode", smsCode);
        verifyOldMobile2(map);
    }

    @Override
    public void verifyOldSmsCodeLegacy(final int interCode, String phone, String smsCode) {
        verifyOldSmsCode(smsCode);
    }

    @Override
    public void loadCurrentAccountInfo() {
        // Uses the current SDK token and sends any error straight to showAccountError, without the
        // VerifyTransform retry path the other requests use.
        subscriptions2.add(ManagerApiService.getInstance().getCurrentAccountInfo(EPassportSdkManager.getToken())
                .compose(RxTransformer.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> EPassportRebindPhonePresenter.this.showBizAccount(response),
                        throwable -> view3.showAccountError(throwable)
                ));
    }

    /**
     * Casts the raw response data to BizAccountInfo; the view receives only its biz account part.
     */
    private void showBizAccount(EPassportApiResponse response) {
        view3.showBizAccount(((BizAccountInfo) response.getData()).getBizAccount());
    }

    @Override
    public void bindPhoneWithoutForce(int interCode, String phone, String smsCode) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        map.put("interCode", String.valueOf(interCode));
        map.put("partType", "" + ParamsManager.INSTANCE.getParams().getPartType());
        verifyNewMobile2(map);
    }

    @Override
    public void sendNewSmsCode(int interCode, String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("interCode", String.valueOf(interCode));
        map.put("phone", phone);
        sendNewMobileSmsCode2(map);
    }

    /**
     * Both arguments are ignored, so the request is the same one sendOldSmsCodeDefault makes.
     */
    @Override
    public void sendOldSmsCodeLegacy(int interCode, String phone) {
        sendOldSmsCodeDefault();
    }

    @Override
    public void sendOldSmsCodeDefault() {
        // The old-phone code request carries no parameters, so the map starts empty. It is still
        // passed along so the error handler's retry can reuse it.
        final Map<String, String> map = new HashMap<>();
        sendOldMobileSmsCode2(map);
    }

    /**
     * Exposes the same composite that onDestroy clears, so anything a caller adds through it is
     * cancelled along with the presenter's own requests.
     */
    public CompositeSubscription getSubscriptions() {
        return subscriptions2;
    }


    private void sendNewMobileSmsCode2(final Map<String, String> map) {
        view3.showLoading();
        // subscribeOn runs the request on io and observeOn moves results to the main thread.
        // onErrorResumeNext sits after observeOn, so its handler, which touches the view, also
        // runs on the main thread. Whatever Observable the handler returns replaces the failed
        // stream for the subscriber below.
        subscriptions2.add(ManagerApiService.getInstance()
                .sendNewMobileSmsCode(map)
                .compose(RxTransformer.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(throwable -> handleSendNewSmsError(map, throwable))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view3.hideLoading();
                        view3.showSendNewSmsSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        view3.hideLoading();
                        view3.showSendNewSmsError(t);
                    }
                })));
    }

    private void sendOldMobileSmsCode2(final Map<String, String> map) {
        view3.showLoading();
        // Same chain as the new-phone code request, reporting through the old-phone success and
        // error callbacks.
        subscriptions2.add(ManagerApiService.getInstance()
                .sendOldMobileSmsCode(map)
                .compose(RxTransformer.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(throwable -> handleSendOldSmsError(map, throwable))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view3.hideLoading();
                        view3.showSendOldSmsSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        view3.hideLoading();
                        view3.showSendOldSmsError(t);
                    }
                })));
    }

    /**
     * Here subscribeOn comes before compose; with a single subscribeOn its position does not
     * change the fact that the request runs on io.
     */
    private void verifyOldMobile2(final Map<String, String> map) {
        view3.showLoading();
        // This request is added to subscriptions2.
        subscriptions2.add(ManagerApiService.getInstance().verifyOldMobile(map)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleVerifyOldMobileError(map, throwable))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view3.hideLoading();
                        view3.showVerifyOldSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        view3.hideLoading();
                        view3.showVerifyOldError(t);
                    }
                })));
    }

    /**
     * Public, so it can be called with a ready map and not only through the bind methods. Two
     * error handlers are chained. The second sees only an error emitted by the Observable the
     * first returns, so a server code reaches handleVerifyNewMobileServerError only if
     * VerifyTransform passes that error on.
     */
    public void verifyNewMobile2(final Map<String, String> map) {
        view3.showLoading();
        subscriptions2.add(ManagerApiService.getInstance().verifyNewMobile(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleVerifyNewMobileError(map, throwable))
                .onErrorResumeNext(throwable -> handleVerifyNewMobileServerError(map, throwable))
                .subscribe(new SelfSafeSubscriber<>(
                        new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(
                                    EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                                view3.hideLoading();
                                // Reports the values from the map that was sent, so interCode
                                // arrives as the string built in bindPhone; for example, 86
                                // becomes "86".
                                view3.onBindSuccess(map.get("interCode"), map.get("phone"));
                            }

                            @Override
                            public void onError(Throwable t) {
                                view3.hideLoading();
                                view3.showBindError(t);
                            }
                        })));
    }

    /**
     * Hides loading before handing off because the retry callback passes its own map argument to
     * verifyOldMobile2. That call shows loading again and adds a new request.
     */
    private <T> Observable<EPassportApiResponse<T>> handleVerifyOldMobileError(final Map<String, String> map, Throwable throwable) {
        view3.hideLoading();
        return VerifyTransform.transformError(
                view3.getFragmentActivity(), throwable, map, map1 -> EPassportRebindPhonePresenter.this.verifyOldMobile2(map1));
    }

    /**
     * Same pattern for the bind request; a retry goes back through verifyNewMobile2 and its full
     * chain of both handlers.
     */
    private <T> Observable<EPassportApiResponse<T>> handleVerifyNewMobileError(final Map<String, String> map, final Throwable throwable) {
        view3.hideLoading();
        return VerifyTransform.transformError(
                view3.getFragmentActivity(), throwable, map, map1 -> EPassportRebindPhonePresenter.this.verifyNewMobile2(map1));
    }

    /**
     * Turns code 1056 and code 1018 into dedicated view callbacks and ends the stream with
     * Observable.empty. The subscriber then gets neither onNext nor onError, so neither bind
     * success nor bind error is shown.
     */
    private <T> Observable<EPassportApiResponse<T>> handleVerifyNewMobileServerError(final Map<String, String> map, final Throwable throwable) {
        view3.hideLoading();
        if (throwable instanceof ServerException) {
            final ServerException serverException = (ServerException) throwable;
            if (serverException.code == 1056) {
                view3.showPhoneBoundError(throwable);
                return Observable.empty();
            } else if (serverException.code == 1018) {
                // With code 1018, the dialog receives the exact map that was sent together with
                // the server's message.
                view3.showForceBindDialog(map, serverException.message);
                return Observable.empty();
            }
        }
        // Any other code, or any throwable that is not a ServerException, goes on to the
        // subscriber's onError and so to showBindError.
        return Observable.error(throwable);
    }

    /**
     * Retries through sendNewMobileSmsCode2, so a rerun shows loading again and adds a fresh
     * request to subscriptions2.
     */
    private <T> Observable<EPassportApiResponse<T>> handleSendNewSmsError(final Map<String, String> map, Throwable throwable) {
        view3.hideLoading();
        return VerifyTransform.transformError(
                view3.getFragmentActivity(), throwable, map, map1 -> EPassportRebindPhonePresenter.this.sendNewMobileSmsCode2(map1));
    }

    /**
     * Same as for the new-phone code, retrying through sendOldMobileSmsCode2 with the map it is
     * given.
     */
    private <T> Observable<EPassportApiResponse<T>> handleSendOldSmsError(final Map<String, String> map, Throwable throwable) {
        view3.hideLoading();
        return VerifyTransform.transformError(
                view3.getFragmentActivity(), throwable, map, map1 -> EPassportRebindPhonePresenter.this.sendOldMobileSmsCode2(map1));
    }

    public interface BindPhoneType {
        /**
         * 新绑定
         */
        int TYPE_NEW = 0;
        /**
         * 换绑
         */
        int TYPE_REBIND = 1;
    }
}
