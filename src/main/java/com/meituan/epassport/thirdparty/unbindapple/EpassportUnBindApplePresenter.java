/*
 * Sends an unbind request for an access token through IThirdPartyApi and reports the outcome to
 * the view. unBindApple delegates to unBindAppleWithSource with -1. That method builds the
 * parameter map, calls view.hideLoading, then subscribes to api.unBindApple on the io scheduler,
 * with results delivered on the Android main thread. Both the success and error handlers call
 * view.showLoading before the result callback. Each request's Subscription is kept in a
 * CompositeSubscription that onDestroy clears, so no callback reaches the view after destruction.
 */
package com.meituan.epassport.thirdparty.unbindapple;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.thirdparty.network.IThirdPartyApi;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EpassportUnBindApplePresenter implements IEpassportUnBindApplePresenter {
    private final IEpassportUnBindAppleView view;
    private final IThirdPartyApi api;
    /**
     * Holds every in-flight request; clear() in onDestroy unsubscribes them but leaves the
     * composite usable for later requests.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public EpassportUnBindApplePresenter(IEpassportUnBindAppleView view) {
        // Uses the shared ThirdPartyApiService instance; the two-argument form lets another
        // IThirdPartyApi be supplied.
        this(view, ThirdPartyApiService.getInstance());
    }

    public EpassportUnBindApplePresenter(IEpassportUnBindAppleView view, IThirdPartyApi api) {
        // A null view fails here with a NullPointerException rather than later inside a callback;
        // api is stored without a null check.
        this.view = Objects.requireNonNull(view, "IEpassportUnBindAppleView is null");
        this.api = api;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }

    @Override
    public void showLoading(boolean show) {

    }

    private void onUnBindSuccess(EPassportApiResponse response) {
        view.showLoading();
        view.showUnBindSuccess();
    }

    private void onUnBindError(Throwable e) {
        view.showLoading();
        view.showError(e);
    }

    @Override
    public void unBindApple(@NonNull String accessToken) {
        // -1 is the sentinel that keeps bgSource out of the request, so this call sends only
        // accessToken.
        unBindAppleWithSource(accessToken, -1);
    }

    @Override
    public void unBindAppleWithSource(@NonNull String accessToken, int bgSource) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        // -1 means no bgSource is sent
        if (bgSource != -1) {
            params.put("bgSource", String.valueOf(bgSource));
        }

        view.hideLoading();
        // responseTransformer is composed before the scheduler operators, and the returned
        // Subscription is added so that onDestroy can cancel it.
        subscriptions.add(api
                .unBindApple(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onUnBindSuccess(response),
                        e -> onUnBindError(e)
                )
        );
    }
}
