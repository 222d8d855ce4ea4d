/*
 * Asks the third-party API which external accounts are bound to an access token and passes the
 * result to an IEPassportBindInfoView. Both load methods build one parameter map and start a
 * single request. Its success or error callback hides the loading state the request started, then
 * hands the view either the ThirdBindInfo or the Throwable. Every request goes into one
 * CompositeSubscription, which onDestroy clears so no callback reaches the view afterwards.
 */
package com.meituan.epassport.thirdparty.bindthirdinfo;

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

/**
 * 获取绑定的第三方信息
 */
public class EPassportBindInfoPresenter implements IEPassportBindInfoPresenter {
    private final IEPassportBindInfoView view;

    private final IThirdPartyApi api;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public EPassportBindInfoPresenter(IEPassportBindInfoView view) {
        this(view, ThirdPartyApiService.getInstance());
    }

    /**
     * The view must be non-null, or construction throws NullPointerException with the given
     * message. The api is not checked, and the one-argument constructor supplies the
     * ThirdPartyApiService singleton.
     */
    public EPassportBindInfoPresenter(IEPassportBindInfoView view, IThirdPartyApi api) {
        this.view = Objects.requireNonNull(view, "IEPassportLoginView is null");
        this.api = api;
    }

    @Override
    public void loadBindInfo(@NonNull String accessToken) {
        // -1 is the marker for no source, so this request carries only accessToken.
        loadBindInfoWithSource(accessToken, -1);
    }

    @Override
    public void loadBindInfoWithSource(@NonNull String accessToken, int bgSource) {
        Map<String, String> loadBindInfoParams = new HashMap<>();
        loadBindInfoParams.put("accessToken", accessToken);
        // Any other value, including 0, is sent as its decimal string; for example, 3 becomes "3".
        if (bgSource != -1) {
            loadBindInfoParams.put("bgSource", String.valueOf(bgSource));
        }
        view.showLoading();
        subscriptions.add(api.getBindInfo(loadBindInfoParams)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onBindInfoSuccess,
                        this::onBindInfoError
                ));
    }

    private void onBindInfoSuccess(EPassportApiResponse response) {
        view.hideLoading();
        view.showBindInfo((ThirdBindInfo) response.getData());
    }

    private void onBindInfoError(Throwable error) {
        view.hideLoading();
        view.showError(error);
    }


    @Override
    public void showLoading(boolean show) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}
