/*
 * Contract for asynchronous extension handlers. invokeAsync reports the outcome later through the
 * listener's onSuccess or onError, which ExtendableMsiApi forwards to the MsiContext.
 */
package com.meituan.msi.extend;

import com.meituan.msi.api.IError;
import com.meituan.msi.bean.MsiContext;

/**
 * 异步API实现必须实现该接口
 * @param <P> 参数类型
 * @param <R> 返回值类型
 */
public interface IExtendableApiHandlerAsync<P, R> extends IExtendableApiHandler {

    void invokeAsync(MsiContext context, P params, CallbackListener<R> callbackListener);

    interface CallbackListener<R> {
        void onSuccess(R value);
        void onError(String msg, IError IError);
    }
}
