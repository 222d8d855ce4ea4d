/*
 * Builds the value a retrofit API method returns: an Observable, Single or Completable. Its
 * pipeline runs the call, checks HTTP and business success, and unwraps the payload according to
 * resultType. It then reports the outcome and turns errors into ResponseError through
 * SaThrowableOperator. responseType tells retrofit which type the body converter must produce; for
 * RESULT that is the ApiResult wrapper around the declared type.
 */
package com.sankuai.saas.foundation.network.calladapter;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.saas.foundation.network.exception.BizException;
import com.sankuai.saas.foundation.network.exception.HttpException;
import com.sankuai.saas.foundation.network.internal.ApiResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Scheduler;

/**
 * {@link CallAdapter} 实现类
 */
public class SaRxJavaCallAdapter implements CallAdapter<Object> {
    private final Type responseType;
    private final Scheduler scheduler;
    private final int resultType;
    private final boolean isSingle;
    private final boolean isCompletable;

    SaRxJavaCallAdapter(Type responseType, Scheduler scheduler, @NetResultType int resultType,
                        boolean isSingle, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.resultType = resultType;
        this.isSingle = isSingle;
        this.isCompletable = isCompletable;
    }

    @Override
    public Object adapt(Call call) {
        SaCallOnSubscribe callFunc = new SaCallOnSubscribe(call);

        Observable<Object> deferred = Observable.defer(() -> {
        // Keeps the raw Response so success and error reporting can still reach it after the body
        // has been mapped out. It is created once for each subscription to the returned
        // observable.
        final AtomicReference<Response> rawResponse = new AtomicReference<>();

        // The raw Response is stored before the status check, so an HttpException still leaves it
        // available to the error report.
        Observable<Object> observable = Observable.create(callFunc)
                .doOnNext(o -> {
                    Response response = Response.class.cast(o);
                    rawResponse.set(response);
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                });

        // The three switches run in order. For example, with RESULT, a 200 response whose
        // ApiResult is successful is reduced to its body and then to getData(). An unsuccessful
        // ApiResult throws BizException with its code and msg. RESPONSE and VOID skip all three
        // switches and emit the Response itself.
        switch (resultType) {
            case NetResultType.RESPONSE_BODY:
            case NetResultType.API_RESULT:
            case NetResultType.RESULT:
                observable = observable.map(o -> Response.class.cast(o).body());
                break;
            default:
                break;
        }
        switch (resultType) {
            case NetResultType.API_RESULT:
            case NetResultType.RESULT:
                observable = observable.doOnNext(o -> {
                    ApiResult result = ApiResult.class.cast(o);
                    if (!result.isSuccessful()) {
                        throw new BizException(result.code, result.msg);
                    }
                });
                break;
            default:
                break;
        }
        switch (resultType) {
            case NetResultType.RESULT:
                observable = observable.map(o -> ApiResult.class.cast(o).getData());
                break;
            default:
                break;
        }

        if (scheduler != null) {
            observable = observable.subscribeOn(scheduler);
        }

        // The success report runs once for each item that reaches this point, using the stored raw
        // Response. The lift comes last, so errors from every earlier step, the report included,
        // pass through SaThrowableOperator.
        observable = observable.doOnNext(o -> ReportUtils.onSuccess(call.request(), rawResponse.get()))
                .lift(new SaThrowableOperator(call.request(), rawResponse));
        return observable;
        });

        // isSingle wins when both flags are set, and a Single fails unless the source emits
        // exactly one item.
        return isSingle
                ? SingleHelper.toSingle(deferred)
                : isCompletable
                ? CompletableHelper.toCompletable(deferred)
                : deferred;
    }

    @Override
    public Type responseType() {
        switch (resultType) {
            case NetResultType.RESULT:
                // For example, a method declared as Observable<User> with RESULT reports
                // ApiResult<User>, so the converter parses the full wrapper that the pipeline
                // later unwraps.
                return new ParameterizedType() {

                    @Override
                    public Type[] getActualTypeArguments() {
                        return new Type[]{responseType};
                    }

                    @Override
                    public Type getOwnerType() {
                        return ApiResult.class;
                    }

                    @Override
                    public Type getRawType() {
                        return ApiResult.class;
                    }
                };
            default:
                return responseType;
        }
    }

    private static final class SingleHelper {
        static Object toSingle(Observable<?> observable) {
            return observable.toSingle();
        }
    }

    private static final class CompletableHelper {
        static Object toCompletable(Observable<?> observable) {
            return observable.toCompletable();
        }
    }
}
