/*
 * Fetches the bgSources list for the stored token and hands it to a callback on the Android main
 * thread.
 */
package com.meituan.epassport.base.network;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetBgSourcesRequest {

    public static void requestBgSources(@NonNull final IGetBgSourcesCallback callback) {
        // The request is subscribed on the io scheduler and its results are delivered on the main
        // thread, so callback methods may touch the UI.
        EpassportBaseApiService.getInstance().getBgSources(EPassportSdkManager.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> response) {
                        // Only bgSources is taken from the returned TokenBaseModel; every other
                        // field is discarded.
                        callback.onSuccess(response.getData().getBizAcct().getBgSources());
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                }));
    }
}
