/*
 * Sends the find-account verification requests through ManagerApiService and reports their
 * failures back to the face view. checkAccount and checkLegalPerson both build a string map and
 * share requestFindVerify, whose errors go to onVerifyError. submitVerifyInfo sends the face check
 * result, and its errors go to onSubmitError. Each request runs on the IO scheduler, is observed
 * on the main thread, calls hideLoading when subscribed and showLoading when an error or response
 * arrives. Every subscription is kept in one CompositeSubscription. A successful onNext passes
 * nothing on; the outcome callers act on comes through onError.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountVerficationFacePresenter implements IFindAccountVerficationFacePresenter {
    private IFindAccountVerficationFaceView view;
    /**
     * Collects every request subscription made by this presenter.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public FindAccountVerficationFacePresenter(IFindAccountVerficationFaceView faceView) {
        view = faceView;
    }

    @Override
    public void submitVerifyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber, String requestCode, String responseCode) {
        Map<String, Object> params = new HashMap<>();
        // These keys, including the capitalised legalPersonIDNumber, match the ones
        // checkLegalPerson sends.
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIDNumber);
        params.put("requestCode", requestCode);
        params.put("responseCode", responseCode);

        // Because of observeOn, the view callbacks below run on the main thread, so they can touch
        // views and show toasts.
        subscriptions.add(ManagerApiService.getInstance().submitVerifiyInfo(params).compose(RxTransformer.responseTransformer()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(new SelfSafeSubscriber<EPassportApiResponse<NormalResponse>>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Loading is switched back before the error is handed on, so the view's
                        // handling starts with the progress display changed.
                        view.showLoading();
                        view.onSubmitError(e);
                    }

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        // A response without an error only switches loading back; no result is
                        // passed to the view.
                        view.showLoading();
                    }
                })));
    }

    /**
     * Shared by both check requests; every error from either one goes to onVerifyError.
     */
    private void requestFindVerify(Map<String, String> params) {
        subscriptions.add(ManagerApiService.getInstance().getFindVerify(params).compose(RxTransformer.responseTransformer()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(new SelfSafeSubscriber<EPassportApiResponse<NormalResponse>>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.onVerifyError(e);
                    }

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponse) {
                        view.showLoading();
                    }
                })));
    }

    @Override
    public void checkLegalPerson(String accountId, String findCategory, String legalPersonName, String legalPersonIdNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIdNumber);
        requestFindVerify(params);
    }

    @Override
    public void checkAccount(String accountId, String findCategory) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        requestFindVerify(params);
    }
}
