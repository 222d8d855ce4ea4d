/*
 * Bridges the operator step to the network service. Each of the three calls builds its request,
 * runs it on the IO scheduler, and delivers results on the Android main thread. The view's loading
 * indicator is shown as each subscription starts and hidden in both success and error paths. Every
 * Subscription goes into one CompositeSubscription, which onDestroy clears, so callbacks stop
 * reaching the view after it is destroyed. Results come back through the view interface only.
 */
package com.meituan.epassport.manage.customer.operator;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 运营商提交信息
 */
public class OperatorAuthenticationPresenter implements IOperatorAuthenticationPresenter {

    /**
     * Collects every request started here, so that all of them can be cancelled together in
     * onDestroy.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private IOperatorAuthenticationView view;

    public OperatorAuthenticationPresenter(IOperatorAuthenticationView view) {
        this.view = view;
    }

    /**
     * Hides loading before notifying the view, so the indicator is gone when the next step is
     * shown.
     */
    private void onInfoSubmitSuccess(EPassportApiResponse result) {
        view.hideLoading();
        view.onSubmitSuccess();

    }

    private void onInfoSubmitError(Throwable e) {
        view.hideLoading();
        view.showSubmitError(e);
    }


    @Override
    public void submitInfo(String accountId, String requestCode, String responseCode, int customerType,
                           boolean isResetPassword) {

        // Values are mixed: customerType is sent as a string, for example 2 becomes "2", while
        // resetPassword stays a Boolean.
        Map<String, Object> param = new HashMap<>();
        param.put("accountId", accountId);
        param.put("requestCode", requestCode);
        param.put("responseCode", responseCode);
        param.put("customerType", String.valueOf(customerType));
        param.put("resetPassword", isResetPassword);

        // Uses method references instead of a subscriber class, so any error, including one from
        // the response transformer, goes to onInfoSubmitError.
        Subscription s = ManagerApiService.getInstance()
                .infoSubmit(param)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        doOnSubscribe(() -> {
                            // Loading is shown when the subscription begins, before the request is
                            // issued.
                            view.showLoading();
                        }).subscribe(this::onInfoSubmitSuccess
                        , this::onInfoSubmitError);

        subscriptions.add(s);
    }

    @Override
    public void getLegalPersonInfo(String requestCode) {
        Subscription s = ManagerApiService.getInstance()
                .getLegalPersonInfo(requestCode)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    view.showLoading();
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<LegalPersonInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<LegalPersonInfo> legalPersonInfoEPassportApiResponse) {
                        view.hideLoading();
                        // Only a response with non-null data reaches onLegalPersonInfoLoaded;
                        // otherwise the view receives no loaded callback.
                        if (legalPersonInfoEPassportApiResponse != null && legalPersonInfoEPassportApiResponse.getData() != null) {
                            view.onLegalPersonInfoLoaded(legalPersonInfoEPassportApiResponse.getData());

                        } else {
                            ToastUtil.showToast(view.getFragmentActivity(),"");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        // Errors go to onLegalPersonInfoError, which in the fragment hides the
                        // name fields and steps back.
                        view.onLegalPersonInfoError(e);
                    }
                }));
        subscriptions.add(s);
    }

    @Override
    public void verifyLegalPersonInfo2(String requestCode, String name, String identityId, String phone) {
        // All four values are sent as strings; the name is the surname label, typed middle and
        // last-name label joined by the fragment.
        Map<String, String> param = new HashMap<>();
        param.put("requestCode", requestCode);
        param.put("name", name);
        param.put("identityId", identityId);
        param.put("phone", phone);

        Subscription s = ManagerApiService.getInstance()
                .verifyLegalPersonInfo(param)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    view.showLoading();
                })
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<LegalPersonResultInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<LegalPersonResultInfo> legalPersonInfoEPassportApiResponse) {
                        view.hideLoading();
                        if (legalPersonInfoEPassportApiResponse != null && legalPersonInfoEPassportApiResponse.getData() != null) {
                            // A response with data marks the entered details as verified in the
                            // view; an empty response does not change that state.
                            view.onVerifySuccess(legalPersonInfoEPassportApiResponse.getData());

                        } else {
                            ToastUtil.showToast(view.getFragmentActivity(),"");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onVerifyError(e);
                    }
                }));
        subscriptions.add(s);
    }

    @Override
    public void showLoading(boolean show) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Clearing unsubscribes every pending request, and the composite stays usable for later
        // additions.
        subscriptions.clear();
    }
}
