/*
 * Drives binding a nation identity in three steps: a Yoda authorize request, an on-screen Yoda
 * verification through CallYodaManagerHelper, then a bind request carrying the verification codes.
 * startNationAuth() stores the access token and bgSource in fields that bindNation() reads later,
 * so the values from the latest start call are the ones sent. Network calls run on the io
 * scheduler and report on the main thread, and each subscription is held in one
 * CompositeSubscription that onDestroy() clears.
 */
package com.meituan.epassport.thirdparty.bindnationauth;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.thirdparty.CallYodaManagerHelper;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EpassportBindNationAuthPresenter implements IEpassportBindNationAuthPresenter {

    private final IEpassportBindNationAuthView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private String accessToken;
    /**
     * -1 means no bgSource; bindNation() adds the parameter only when the value differs from -1.
     */
    private int bgSource = -1;

    public EpassportBindNationAuthPresenter(@NonNull IEpassportBindNationAuthView view) {
        this.view = Objects.requireNonNull(view, "IEpassportBindNationAuthView is null");
    }

    /**
     * 身份认证
     */
    @Override
    public void startNationAuth(@NonNull String accessToken, int bgSource) {
        // Stops before any request or field change if the hosting activity is already finishing.
        if (LifecycleUtils.isActivityFinished(view.getFragmentActivity())) {
            return;
        }

        this.accessToken = accessToken;
        this.bgSource = bgSource;

        Map<String, String> param = new HashMap<>();
        param.put("appid", String.valueOf(ParamsManager.INSTANCE.getParams().getAppId()));
        param.put("orgId", ParamsManager.INSTANCE.getParams().getOrgId());
        param.put("thirdCategory", "CT_DID_APP");

        addSubscription(ThirdPartyApiService.getInstance().getYodaAuthorize(param)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onYodaAuthorized, this::onYodaAuthorizeError));
    }

    @Override
    public void startNationAuthDefault(@NonNull String accessToken) {
        startNationAuth(accessToken, -1);
    }

    private void onYodaAuthorized(EPassportApiResponse<NormalResponse> response) {
        // If the response has no data or no verification requirement, nothing further happens and
        // the view gets no callback.
        if (response.getData() != null && response.getData().getNeedVerity() != null) {
            String sig = response.getData().getNeedVerity().getVerifyRequestCode();

            CallYodaManagerHelper.getInstance().verify(view, sig, new CallYodaManagerHelper.onYodaAuth() {
                @Override
                public void onSuccess(String sharkId, String response) {
                    // The two Yoda values become the requestCode and responseCode of the bind
                    // request.
                    bindNation(sharkId, response);
                }

                @Override
                public void onFailure(String sharkId, String message) {
                    view.showYodaFailure();
                }
            });
        }
    }

    private void bindNation(final String sharkId, final String response) {

        // Verification finishes asynchronously, so the activity is checked again before the bind
        // request.
        if (LifecycleUtils.isActivityFinished(view.getFragmentActivity())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("requestCode", sharkId);
        params.put("responseCode", response);
        params.put("appid", String.valueOf(ParamsManager.INSTANCE.getParams().getAppId()));
        params.put("orgId", ParamsManager.INSTANCE.getParams().getOrgId());
        params.put("thirdCategory", "CT_DID_APP");
        // E.g. bgSource 3 adds "bgSource" = "3"; startNationAuthDefault passes -1, so the key is
        // left out.
        if (bgSource != -1) {
            params.put("bgSource", String.valueOf(bgSource));
        }
        // Loading is shown only for the bind step and hidden in both onBindSuccess and
        // onBindError.
        view.showLoading();
        addSubscription(ThirdPartyApiService.getInstance().bindNationAuth(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((this::onBindSuccess), this::onBindError));
    }

    private void onBindSuccess(EPassportApiResponse<NormalResponse> response) {
        view.hideLoading();
        view.showBindSuccess();

    }

    private void onBindError(Throwable e) {
        view.hideLoading();
        view.showBindError(e);
    }

    /**
     * Authorize failures go to the same showYodaFailure() used when verification itself fails.
     */
    private void onYodaAuthorizeError(Throwable e) {
        if (view != null) {
            view.showYodaFailure();
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void showLoading(boolean show) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes pending requests yet leaves the container usable, so later
        // addSubscription calls still work.
        subscriptions.clear();
    }
}
