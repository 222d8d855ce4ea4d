/*
 * Sends a WX unbind request, with a fixed thirdCategory value and the access token, and reports
 * the result to the view. unBindWX passes -1 to unBindWXWithSource, which builds the parameters,
 * calls view.hideLoading and subscribes to api.unBindWX on the io scheduler, with results on the
 * Android main thread. Both handlers call view.showLoading before showUnBindSuccess or showError.
 * Each Subscription goes into a CompositeSubscription that onDestroy clears, so late responses do
 * not reach a destroyed view.
 */
package com.meituan.epassport.thirdparty.unbindwx;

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

public class EPassportUnBindWXPresenter  implements IEPassportUnBindWXPresenter {
    private final IEPassportUnBindView view;
    private final IThirdPartyApi api;
    /**
     * Collects request subscriptions for the presenter's lifetime; onDestroy clears them.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public EPassportUnBindWXPresenter(IEPassportUnBindView view) {
        // Defaults to the shared ThirdPartyApiService instance; the two-argument form accepts
        // another IThirdPartyApi.
        this(view, ThirdPartyApiService.getInstance());
    }

    public EPassportUnBindWXPresenter(IEPassportUnBindView view, IThirdPartyApi api) {
        // A null view throws here; api is stored unchecked.
        this.view = Objects.requireNonNull(view, "IEPassportLoginView is null");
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
    public void unBindWX(@NonNull String accessToken) {
        // -1 keeps bgSource out of the request, leaving thirdCategory and accessToken.
        unBindWXWithSource(accessToken, -1);
    }

    @Override
    public void unBindWXWithSource(@NonNull String accessToken, int bgSource) {
        Map<String, String> params = new HashMap<>();
        params.put("thirdCategory", "WECHAT_MOBILE_APP");
        params.put("accessToken", accessToken);
        // -1 means no bgSource is sent
        if (bgSource != -1) {
            // Example: bgSource 2 adds "bgSource" mapped to "2"; any value other than -1 is sent.
            params.put("bgSource", String.valueOf(bgSource));
        }

        view.hideLoading();
        // The Subscription is added to the composite so that onDestroy can unsubscribe it.
        subscriptions.add(api
                .unBindWX(params)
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
