/*
 * Drives the proxy verification step of account recovery: it requests an SMS code, uploads proof
 * images and submits the completed form, all through ManagerApiService on the io scheduler with
 * results observed on the Android main thread. Each request's Subscription joins one
 * CompositeSubscription, and onDestroy clears it so pending callbacks no longer reach the view.
 * When the SMS request fails, retryWithVerification hands the error, the original params and
 * doSendSmsCode to VerifyTransform as the callback. Upload outcomes are reported both to the view
 * interface and to the ImageUploadView that started the upload.
 */
package com.meituan.epassport.manage.customerv2.verification.proxy;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.network.ManagerApiService;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountVerficationProxyPresenter implements IFindAccountVerficationProxyPresenter {

    /**
     * Holds every request this presenter starts; clear() in onDestroy unsubscribes them all.
     */
    private final CompositeSubscription subscriptions;
    private IFindAccountVerficationProxyView view;

    public FindAccountVerficationProxyPresenter(IFindAccountVerficationProxyView view) {
        this.subscriptions = new CompositeSubscription();
        this.view = view;
    }

    @Override
    public void submitAccountInfo(String accountId, String findCategory, int interCode, String mobile) {
        // interCode is turned into text because this map only holds strings, so 86 is sent as
        // "86".
        final Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        doSendSmsCode(params);
    }
    /**
     * Used from onErrorResumeNext in doSendSmsCode: the Observable returned by VerifyTransform
     * replaces the failed stream, so whatever it emits or raises reaches the same subscriber as
     * the first attempt.
     */
    private Observable retryWithVerification(Map<String, String> params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, params, this::doSendSmsCode);
    }

    @Override
    public void showLoading(boolean show) {

    }

    /**
     * The parameter named view is the upload widget and shadows the field, so the presenter's view
     * interface is reached through this.view.
     */
    private void onUploadSucceeded(ImageUploadView view, EPassportApiResponse<UploadFileInfo> imageResp) {
        this.view.onImageUploaded(view, imageResp.getData().getFile());
        view.setState(ImageUploadView.State.SUCCEED, imageResp.getData().getFile());
    }


    /**
     * The widget is set to FAILED with a null file, dropping whatever file it held.
     */
    private void onUploadFailed(ImageUploadView view, Throwable throwable) {
        this.view.onImageUploadError(view, throwable);
        view.setState(ImageUploadView.State.FAILED, null);
    }

    @Override
    public void uploadImage(final ImageUploadView view, File file) {
        // The file goes out as a multipart part named "file", using the file's own name as the
        // filename.
        RequestBody requestBody = RequestBodyBuilder.build(file, "multipart/form-data");
        MultipartBody.Part requestBodyFile = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Subscription subscription = ManagerApiService.getInstance()
                .uploadFile(requestBodyFile)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showUploading(view))
                .subscribe(resp -> FindAccountVerficationProxyPresenter.this.onUploadSucceeded(view, resp),
                        throwable -> FindAccountVerficationProxyPresenter.this.onUploadFailed(view, throwable));
        // Registered so onDestroy can cancel an upload that is still running.
        subscriptions.add(subscription);
    }
    private static void showUploading(ImageUploadView uploadView) {
        uploadView.setState(ImageUploadView.State.UPLOADING, null);
    }
    /**
     * params is captured by the retry lambda, so a resend goes out with the same accountId,
     * findCategory, interCode and mobile.
     */
    private void doSendSmsCode(Map<String, String> params) {
        // onErrorResumeNext sits after observeOn, so retryWithVerification runs on the main
        // thread, where its view.showLoading call touches the UI; the subscriber's onError only
        // sees errors raised by the Observable VerifyTransform returns.
        Subscription subscription = ManagerApiService.getInstance().sendCustomerSmsCode(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> view.hideLoading())
                .onErrorResumeNext((throwable) -> retryWithVerification(params, throwable))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        // In the fragment, showUploadLoading shows the SMS-sent toast and cancels
                        // the countdown.
                        view.showLoading();
                        view.showUploadLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The fragment's showError only shows a toast for ServerException.
                        view.showLoading();
                        view.showError(throwable);
                    }
                }));
        subscriptions.add(subscription);
    }
    @Override
    public void submitAccountInfoWithImages(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber,
                                           String agentName, String agentIDNumber, int agentInterCode,
                                           String agentMobile, String agentSmsCode, UploadFileInfo.FileInfo licenseFileInfo, UploadFileInfo.FileInfo changeBookFileInfo) {
        // Values are Objects here, so agentInterCode is sent as an Integer rather than text. Both
        // FileInfo arguments are dereferenced, and the fragment calls this only after checking
        // that both uploaded images are non-null.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIDNumber);
        params.put("agentName", agentName);
        params.put("agentIDNumber", agentIDNumber);
        params.put("agentInterCode", agentInterCode);
        params.put("agentMobile", agentMobile);
        params.put("smsCode", agentSmsCode);
        params.put("changeBookId", changeBookFileInfo.getFileId());
        params.put("changeBookUrl", changeBookFileInfo.getFileUrl());
        params.put("licenseId", licenseFileInfo.getFileId());
        params.put("licenseUrl", licenseFileInfo.getFileUrl());
        // Success only ends the loading state; server error code 2002 is treated in the fragment's
        // onSubmitError as moving to the next step.
        Subscription subscription = ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> view.hideLoading())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        view.showLoading();
                        view.onSubmitError(throwable);
                    }

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.showLoading();

                    }
                }));

        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes the pending requests but leaves the composite able to accept new
        // ones.
        subscriptions.clear();
    }



    @Override
    public void onPause() {

    }
}
