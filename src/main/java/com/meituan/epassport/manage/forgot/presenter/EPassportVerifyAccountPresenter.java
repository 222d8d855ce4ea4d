/*
 * Sends the SMS code for a login name on the forgot-password screen. sendSmsCode builds the
 * parameters and calls sendSms. A failed request is first passed to VerifyTransform.transformError
 * with the view's activity and a retry callback. The retry calls sendSms again with the same map.
 * Requests share one CompositeSubscription, which onDestroy releases.
 */
package com.meituan.epassport.manage.forgot.presenter;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.contract.VerifyAccountContract;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportVerifyAccountPresenter implements VerifyAccountContract.Presenter {

    /**
     * Holds the first request and each retry; after onDestroy, any retry added here is
     * unsubscribed at once.
     */
    private CompositeSubscription subscriptions;
    private VerifyAccountContract.View view;

    public EPassportVerifyAccountPresenter(VerifyAccountContract.View view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void sendSmsCode(String loginName) {

        Map<String, String> options = new HashMap<>();
        // partType is read from ParamsManager at call time and partKey is fixed at "0"; the same
        // map object is reused for every retry.
        options.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        options.put("partKey", "0");
        options.put("login", loginName);

        sendSms(options, true);
    }

    /**
     * isFirstLoad picks what happens at subscribe time. It is true from sendSmsCode, so loading is
     * shown. It is false from a retry, so loading is hidden.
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

    /**
     * Hides loading before handing the error over. The view's FragmentActivity is passed so the
     * error handler has a host. The lambda turns its retry map into a call to retrySendSms with
     * the original options.
     */
    private Observable handleSendSmsError(Map<String, String> options, Throwable throwable) {
        view.hideLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, options, map -> retrySendSms(options, map));
    }

    private void showLoading() {
        view.showLoading();
    }

    /**
     * Example: a first send calls this with true and shows loading; a retry started from the error
     * handler calls it with false and hides loading.
     */
    private void toggleLoading(boolean showLoading) {
        if (showLoading) {
            showLoading();
        } else {
            view.hideLoading();
        }

    }

    /**
     * Resends the original options; the map from the error handler is accepted but not merged into
     * the request.
     */
    private void retrySendSms(Map<String, String> options, Map<String, String> extra) {
        sendSms(options, false);
    }

    /**
     * Null check is kept although the constructor always assigns subscriptions.
     */
    @Override
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
