/*
 * Reports a scanned login code to the server and passes the result to its view. scanLogin runs
 * qrCodeScan on an io thread, unwraps the response through the shared response transformer and
 * calls back on the main thread. Unlike the confirm presenter it has no recovery step, so any
 * failure goes straight to onScanError. Requests are kept in a CompositeSubscription so onDestroy
 * can cancel them.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportScanLoginPresenter implements IEPassportScanLoginPresenter {

    private CompositeSubscription subscriptions;
    private IEPassportScanLoginView view;


    public EPassportScanLoginPresenter(IEPassportScanLoginView view) {
        this.subscriptions = new CompositeSubscription();
        Objects.requireNonNull(view, "IEPassportScanLoginView is null");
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
        // clear cancels pending requests but keeps the composite usable, so scanLogin still works
        // after this.
        subscriptions.clear();
    }

    @Override
    public void scanLoginBasic(@NonNull String token, String unionId, String uuid) {
        // Sends state as null and authType 0.
        scanLogin(token, unionId, uuid, null, 0);
    }

    @Override
    public void scanLogin(@NonNull String token, String unionId, String uuid, String state, int authType) {
        // Each handler calls showLoading before its view callback, so the loading state begun here
        // ends on both the success and the error path.
        view.hideLoading();
        subscriptions.add(ThirdPartyApiService.getInstance()
                .qrCodeScan(
                        token,
                        unionId,
                        uuid,
                        state,
                        authType)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleScanSuccess, this::handleScanError)
        );
    }

    private void handleScanSuccess(EPassportApiResponse response) {
        view.showLoading();
        view.onScanLoginSuccess();
    }

    private void handleScanError(Throwable throwable) {
        view.showLoading();
        view.onScanError(throwable);
    }
}
