/*
 * Supplies the converters that Retrofit.Builder always puts first in the factory list. For any
 * other type each method returns null, so the next factory is asked.
 */
package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Passes ResponseBody and RequestBody through unchanged and turns a Void body into null.
 */
final class BuiltInConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The identity comparison matches only the exact ResponseBody class, so subclasses and
        // other types fall through.
        if (type == ResponseBody.class) {
            return new Converter<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody convert(ResponseBody value) {
                    return value;
                }
            };
        }
        if (type == Void.class) {
            return new Converter<ResponseBody, Void>() {
                @Override
                public Void convert(ResponseBody value) {
                    // The caller gets no body to close, so it is closed here before null is
                    // returned.
                    value.close();
                    return null;
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                         Annotation[] methodAnnotations, Retrofit retrofit) {
        // Because getRawType is used, any RequestBody implementation, such as FormBody or
        // MultipartBody, passes through unchanged.
        if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
            return new Converter<RequestBody, RequestBody>() {
                @Override
                public RequestBody convert(RequestBody value) {
                    return value;
                }
            };
        }
        return null;
    }
}
