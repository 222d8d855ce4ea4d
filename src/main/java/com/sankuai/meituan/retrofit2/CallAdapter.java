package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Adapts a {@link Call} into the return type of a service method.
 */
public interface CallAdapter<T> {

    /**
     * The type the response body is converted to, e.g. User for Call&lt;User&gt;.
     */
    Type responseType();

    <R> T adapt(Call<R> call);

    abstract class Factory {
        /**
         * Returns null when this factory cannot handle the return type.
         */
        public abstract CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }
}
