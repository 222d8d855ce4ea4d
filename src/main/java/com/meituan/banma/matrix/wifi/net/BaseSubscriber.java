/*
 * Turns a stream of BaseBanmaResponse into onSuccess and onFailure callbacks. A code of 0 counts
 * as success by default; any other code, and any stream error, becomes a BanmaNetError.
 */
package com.meituan.banma.matrix.wifi.net;

import com.google.gson.JsonParseException;
import com.meituan.banma.base.common.log.LogUtils;
import com.sankuai.meituan.retrofit2.exception.ConversionException;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<BaseBanmaResponse<T>> {
    private static final String TAG = "BaseSubscriber";

    @Override
    public void onNext(BaseBanmaResponse<T> response) {
        if (isSuccess(response)) {
            onSuccess(response.code, response.msg, response.data);
        } else {
            onFailure(new BanmaNetError(response.code, response.msg));
        }
    }

    @Override
    public void onError(Throwable e) {
        // JSON and conversion errors map to parseError and everything else to networkError. The
        // callback runs before the error is logged.
        onFailure((e instanceof JsonParseException ||
                (e instanceof ConversionException)) ? BanmaNetError.parseError() : BanmaNetError.networkError());
        LogUtils.logThrowable(TAG, e);
    }

    /**
     * Overridable, for services that signal success with a code other than 0.
     */
    public boolean isSuccess(BaseBanmaResponse<T> response) {
        return (response.code == 0);
    }

    public abstract void onFailure(BanmaNetError banmaNetError);

    public abstract void onSuccess(int code, String msg, T t);

    @Override
    public void onCompleted() {
        LogUtils.logDebug(TAG, "onCompleted");
    }
}
