/*
 * Sends the three electronic-license verification requests through ManagerApiService and reports
 * each outcome to the view. Every request builds a parameter map, applies the shared response
 * transformer, runs on the io scheduler, delivers on the Android main thread and is added to one
 * CompositeSubscription. On subscribe each call invokes view.hideLoading, and every onNext or
 * onError invokes view.showLoading before anything else. Beyond loading, the query's outcome
 * reaches the view only through onError, and a successful license fetch leads the view to submit.
 */
package com.meituan.epassport.manage.customerv2.verification.telicense;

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

public class FindAccountVerficationTelicensePresenter implements IFindAccountVerficationTelicensePresenter {
    /**
     * Holds the requests started here; each of the three methods adds its subscription to it.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private IFindAccountVerficationTelicenseView view;

    public FindAccountVerficationTelicensePresenter(IFindAccountVerficationTelicenseView view) {
        this.view = view;
    }


    @Override
    public void submitVerifyInfo(String accountId, String findCategory, String sequence) {
        // The sequence comes from the QR code the query returned, tying this submission to the
        // license fetched for it.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("accountId", accountId);
        requestParams.put("findCategory", findCategory);
        requestParams.put("sequence", sequence);
        subscriptions.add(ManagerApiService.getInstance().submitVerifiyInfo(requestParams)
                .compose(RxTransformer.<NormalResponse>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.onSubmitError(e);
                    }

                    // On success only the loading state changes; the view advances solely from
                    // onSubmitError when the server code matches the value it checks for.
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view.showLoading();
                    }
                }))
        );
    }

    @Override
    public void queryVerify(String accountId, String findCategory) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("accountId", accountId);
        requestParams.put("findCategory", findCategory);
        subscriptions.add(ManagerApiService.getInstance().getFindVerify(requestParams)
                .compose(RxTransformer.<NormalResponse>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to showElicenseQrCode, which reads the QR code from the
                        // ServerException model; a successful query produces no further view call.
                        view.showLoading();
                        view.showElicenseQrCode(e);
                    }

                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view.showLoading();
                    }
                }))
        );
    }


    @Override
    public void requestELicense(String sequence) {
        // Only the sequence is sent, so the view needs one stored from an earlier QR code before
        // calling this.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("sequence", sequence);
        subscriptions.add(ManagerApiService.getInstance().getELicense(requestParams)
                .compose(RxTransformer.<NormalResponse>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    // Success calls onELicenseSuccess, which in the fragment submits the
                    // verification with the same sequence; failures go to showLicenseError.
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view.showLoading();
                        view.onELicenseSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        view.showLicenseError(e);
                    }
                }))
        );

    }

}
