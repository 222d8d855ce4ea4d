/*
 * Wraps a Retrofit-built service in a JDK dynamic proxy so that failures from any method returning
 * an rx Observable pass through a replaceable ErrorHandler before subscribers see them.
 * createProxy asks Retrofit for the real implementation, and each proxied call runs the real
 * method with the same arguments. An Observable result is re-wrapped so that values and completion
 * flow through unchanged while errors are mapped; any other return value is handed back as is. The
 * handler field is read when an error arrives, so setErrorHandler also affects proxies made
 * earlier.
 */
package com.meituan.passport.converter;

import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import rx.Observable;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;

public class RetrofitProxy {

    private Retrofit retrofit;

    ErrorHandler errorHandler = ErrorHandler.DEFAULT;

    public RetrofitProxy(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    @SuppressWarnings("unchecked")
    public <T> T createProxy(Class<T> clazz) {
        final Object service = retrofit.create(clazz);
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                final Object result = method.invoke(service, args);
                if (result instanceof Observable) {
                    // Each subscription subscribes once to the inner Observable; adding that inner
                    // subscription to the observer means unsubscribing downstream also cancels the
                    // inner one.
                    return Observable.create(observer -> {
                        if (observer.isUnsubscribed()) {
                            return;
                        }
                        observer.add(((Observable) result).subscribe(o -> {
                            observer.onNext(o);
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                try {
                                    observer.onError(errorHandler.handleError(throwable));
                                } catch (OnErrorNotImplementedException e) {
                                    // 订阅方未处理 onError 时忽略
                                }
                            }
                        }, () -> {
                            observer.onCompleted();
                        }));
                    });
                }
                return result;
            }
        });
    }

    public static RetrofitProxy of(Retrofit retrofit) {
        return new RetrofitProxy(retrofit);
    }

    public RetrofitProxy setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }
}
