/*
 * Passes items and completion through untouched and rewrites only errors: each error is reported
 * through ReportUtils and replaced with the ResponseError it returns. HTTP and business errors
 * also notify the hook handler in Constants, when one is set, with the request URL and the status
 * or business code. The shared AtomicReference supplies the raw Response captured upstream for
 * business errors and other errors.
 */
package com.sankuai.saas.foundation.network.calladapter;

import androidx.annotation.NonNull;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.network.compat.INetworkHookHandler;
import com.sankuai.saas.foundation.network.exception.BizException;
import com.sankuai.saas.foundation.network.exception.HttpException;
import com.sankuai.saas.foundation.network.utils.Constants;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;

class SaThrowableOperator implements Observable.Operator<Object, Object> {

    private final Request request;
    @NonNull
    private final AtomicReference<Response> responseRef;

    SaThrowableOperator(Request request, @NonNull AtomicReference<Response> responseRef) {
        this.request = request;
        this.responseRef = responseRef;
    }

    @Override
    public Subscriber<? super Object> call(Subscriber<? super Object> t) {
        // Passing t to the Subscriber constructor shares its subscription list, so unsubscribing
        // either one unsubscribes both.
        return new Subscriber<Object>(t) {
            @Override
            public void onCompleted() {
                t.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                // If reporting or the hook throws, that exception is logged and the original error
                // is passed downstream unchanged, so the subscriber still gets onError.
                try {
                    e = reportThrowable(e);
                } catch (Exception innerException) {
                    SaLogger.warnWithThrowable(
                            "SaThrowableOperator",
                            "onError exception",
                            innerException);
                }
                t.onError(e);
            }

            @Override
            public void onNext(Object o) {
                t.onNext(o);
            }

            @Override
            public void onStart() {
                super.onStart();
                t.onStart();
            }
        };
    }

    private Throwable reportThrowable(Throwable rawThrowable) {
        if (HttpException.class.isInstance(rawThrowable)) {
            HttpException ex = HttpException.class.cast(rawThrowable);
            final INetworkHookHandler hookHandler = Constants.hookHandler;
            if (hookHandler != null) {
                hookHandler.onHttpError(request.url(), ex.code());
            }
            // HTTP errors use the exception's own response rather than the stored one.
            return ReportUtils.onError(request, ex);
        }
        if (BizException.class.isInstance(rawThrowable)) {
            BizException ex = BizException.class.cast(rawThrowable);
            final INetworkHookHandler hookHandler = Constants.hookHandler;
            if (hookHandler != null) {
                hookHandler.onBizError(request.url(), ex.errCode());
            }
            return ReportUtils.onError(request, responseRef.get(),
                    BizException.class.cast(rawThrowable));
        }
        return ReportUtils.onError(request, responseRef.get(), rawThrowable);
    }
}
