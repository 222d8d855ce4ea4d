/*
 * Handles only return types whose raw class is Call, and adapting hands back the same call object.
 * Retrofit.Builder appends it after the user factories, so it is the last resort, and a type it
 * rejects ends in an error.
 */
package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Serves service methods that return Call&lt;T&gt; by handing out the call itself.
 */
final class DefaultCallAdapterFactory extends CallAdapter.Factory {
    static final DefaultCallAdapterFactory INSTANCE = new DefaultCallAdapterFactory();

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (Utils.getRawType(returnType) != Call.class) {
            return null;
        }
        // Computed once per adapter, so every call this adapter handles reports the same type.
        final Type responseType = ServiceMethod.callResponseType(returnType);
        return new CallAdapter<Call<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> Call<?> adapt(Call<R> call) {
                return call;
            }
        };
    }
}
