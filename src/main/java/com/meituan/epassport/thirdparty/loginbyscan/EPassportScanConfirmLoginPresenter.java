/*
 * Sends the confirm-login request for a scanned code and reports the outcome to its view.
 * confirmLogin packs the arguments into a string map, and doConfirmLogin reads that map back to
 * call the API on an io thread, with results delivered on the main thread. If the call fails, the
 * error and the same map go to VerifyTransform.transformError with doConfirmLogin as the callback,
 * so a further verification step can resend the request with extra keys. All requests share one
 * CompositeSubscription, which onDestroy ends.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.thirdparty.model.ScanLoginResult;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportScanConfirmLoginPresenter implements IEPassportScanConfirmLoginPresenter {

    private CompositeSubscription subscriptions;
    private IEPassportScanConfirmLoginView view;


    public EPassportScanConfirmLoginPresenter(IEPassportScanConfirmLoginView view) {
        this.subscriptions = new CompositeSubscription();
        // Fails at construction, not at the first callback, when no view is given.
        Objects.requireNonNull(view, "IEPassportScanConfirmLoginView is null");
        this.view = view;
    }

    @Override
    public void showLoading(boolean showLoading) {
        // nothing to do
    }

    @Override
    public void onPause() {
        // nothing to do
    }


    @Override
    public void onDestroy() {
        // Unlike clear, unsubscribe leaves the composite unusable: any request added after this is
        // cancelled at once.
        subscriptions.unsubscribe();
    }

    @Override
    public void confirmLoginBasic(@NonNull String token, int loginType, String unionId, String uuid) {
        // With state null and authType 0, neither key is put in the map.
        confirmLogin(token, loginType, unionId, uuid, null, 0);
    }

    @Override
    public void confirmLogin(@NonNull String token, int loginType, String unionId, String uuid, String state, int authType) {
        // The map is the only carrier of request data, because the error path hands just this map
        // back to doConfirmLogin.
        Map<String, String> options = new HashMap<>();
        options.put("token", token);
        options.put("type", String.valueOf(loginType));
        options.put("uniqueId", unionId);
        options.put("pcUuid", uuid);
        if (state != null) {
            options.put("state", state);
        }
        // Zero or negative means no auth type; doConfirmLogin then reads the missing key as 0.
        if (authType > 0) {
            options.put("authType", String.valueOf(authType));
        }
        doConfirmLogin(options);
    }

    /**
     * The chain goes on with whatever observable transformError returns instead of failing at
     * once; showLoading is called first to end the loading state the request began.
     */
    private Observable<EPassportApiResponse<ScanLoginResult>> recoverFromError(Map<String, String> options, Throwable throwable) {
        view.showLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable,
                options, this::doConfirmLogin);
    }

    private void handleConfirmSuccess(EPassportApiResponse response) {
        view.showLoading();
        view.onConfirmSuccess();
    }

    private void handleConfirmError(Throwable throwable) {
        view.showLoading();
        view.onConfirmError(throwable);
    }

    /**
     * confirmLogin never puts requestCode, responseCode, secondVerify or ticket, so they are null
     * on the first call and hold values only when the map comes back through the error path.
     */
    private void doConfirmLogin(Map<String, String> options) {
        String state = options.get("state");
        String authTypeStr = options.get("authType");
        // A missing key gives 0, which matches confirmLogin storing only positive values.
        int authType = authTypeStr != null ? Integer.parseInt(authTypeStr) : 0;
        String requestCode = options.get("requestCode");
        String responseCode = options.get("responseCode");
        String secondVerify = options.get("secondVerify");
        String ticket = options.get("ticket");
        // In these presenters, hideLoading marks the start of a request and showLoading its end,
        // before each view callback.
        view.hideLoading();
        subscriptions.add(ThirdPartyApiService.getInstance()
                .appScanConfirmLogin(options.get("token"),
                        Integer.parseInt(Objects.requireNonNull(options.get("type"))),
                        options.get("uniqueId"),
                        options.get("pcUuid"), state, authType,
                        requestCode, responseCode, secondVerify, ticket)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> recoverFromError(options, throwable))
                .subscribe(this::handleConfirmSuccess, this::handleConfirmError)
        );
    }
}
