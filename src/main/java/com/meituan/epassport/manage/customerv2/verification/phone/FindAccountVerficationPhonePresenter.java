/*
 * Builds request maps from the fragment's input and sends them through ManagerApiService: one
 * SMS-code request and two verification submissions, with results reported back to the view. Each
 * request subscribes on the io scheduler and delivers to the main thread. Its subscription goes
 * into the shared CompositeSubscription. On subscribe the view's hideLoading is called, and every
 * result or error path calls showLoading before it reports to the view. SMS failures first pass
 * through handleSendError, which hands the original map to VerifyTransform with a callback that
 * can send it again.
 */
package com.meituan.epassport.manage.customerv2.verification.phone;

import com.meituan.epassport.base.VerifyTransform;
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

public class FindAccountVerficationPhonePresenter implements IFindAccountVerficationPhonePresenter {
    private IFindAccountVerficationPhoneView view;
    /**
     * Collects the subscription of every request started here, including re-sends started from the
     * handleSendError callback.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * The view is held for the presenter's lifetime, and every callback below calls it directly on
     * the main thread.
     */
    public FindAccountVerficationPhonePresenter(IFindAccountVerficationPhoneView view) {
        this.view = view;
    }

    @Override
    public void requestSmsCode(String accountId, String findCategory, int legalPersonInterCode, String legalPersonMobile) {

        // Values go out as strings, so an inter code of 86 becomes "86". These keys are interCode
        // and mobile, while submitLegalPersonVerify sends the same data under legalPerson-prefixed
        // keys.
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("interCode", String.valueOf(legalPersonInterCode));
        params.put("mobile", legalPersonMobile);
        sendSmsRequest(params);
    }

    private void sendSmsRequest(Map<String, String> map) {

        // onErrorResumeNext sits after observeOn, so handleSendError and the subscriber both run
        // on the main thread, where they can touch the view.
        subscriptions.add(
                ManagerApiService.getInstance().sendCustomerSmsCode(map)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::hideLoading)
                        .onErrorResumeNext(throwable -> handleSendError(map, throwable))
                        .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> enterpriseApiResponse) {
                                view.showLoading();
                                view.showSmsSent();
                            }

                            @Override
                            public void onError(Throwable e) {
                                view.showLoading();
                                view.showSendError(e);
                            }
                        }))
        );
    }

    /**
     * Runs on each send failure. It first ends the progress state, then passes the activity, the
     * error and the original map to VerifyTransform. The callback it passes runs sendSmsRequest
     * again with the map it receives, which adds a new subscription.
     */
    private Observable handleSendError(Map<String, String> requestMap, Throwable throwable) {
        view.showLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(),
                throwable, requestMap, requestMap1 -> sendSmsRequest(requestMap1));
    }

    @Override
    public void submitLegalPersonVerify(String accountId, String findCategory, String smsCode,
                                        int interCode, String mobile, String personName, String personIDNumber) {

        // This map is Object-valued for submitVerifiyInfo, but the int inter code is still stored
        // as a string.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("smsCode", smsCode);
        params.put("legalPersonInterCode", String.valueOf(interCode));
        params.put("legalPersonMobile", mobile);
        params.put("legalPersonName", personName);
        params.put("legalPersonIDNumber", personIDNumber);

        // On success this request only ends the progress state through showLoading. Errors also go
        // to the view's onSubmitError.
        subscriptions.add(
                ManagerApiService.getInstance().submitVerifiyInfo(params)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::hideLoading)
                        .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onError(Throwable e) {
                                view.showLoading();
                                view.onSubmitError(e);
                            }

                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                                view.showLoading();
                            }
                        })));
    }

    @Override
    public void submitPersonVerify(String accountId, String findCategory, String personName, String personIDNumber) {

        // Uses the same endpoint as submitLegalPersonVerify but sends identity fields only, with
        // no SMS code, mobile or inter code.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("personName", personName);
        params.put("personIDNumber", personIDNumber);

        subscriptions.add(
                ManagerApiService.getInstance().submitVerifiyInfo(params)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::hideLoading)
                        .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onError(Throwable e) {
                                view.showLoading();
                                view.onSubmitError(e);
                            }

                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                                view.showLoading();
                            }
                        })));
    }

}
