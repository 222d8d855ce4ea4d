package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * @see Converter.Factory
 */
@Keep
public class FactoryProxy {
    /**
     * Returns a {@linkplain ConverterProxy} for converting an HTTP response body to {@code type}, or null if
     * {@code type} cannot be handled by this factory. This is used to create converters for
     * response types such as {@code SimpleResponse} from a {@code Call<SimpleResponse>}
     * declaration.
     */
    public ConverterProxy<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                              Retrofit retrofit) {
        // Every default returns null. The adapter in RetrofitProxy.Builder.addConverterFactory
        // passes that on as null, so Retrofit tries the next converter factory. Subclasses
        // override only the conversions they support.
        return null;
    }

    /**
     * Returns a {@linkplain ConverterProxy} for converting {@code type} to an HTTP request body, or null if
     * {@code type} cannot be handled by this factory. This is used to create converters for types
     * specified by {@literal @}{@link Body} and {@literal @}{@link PartMap} values.
     */
    public ConverterProxy<?, RequestBody> requestBodyConverter(Type type,
                                                               Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Arguments arrive in the same order as in the library's request-body hook: parameter
        // annotations before method annotations.
        return null;
    }

    /**
     * Returns a {@linkplain ConverterProxy} for converting {@code type} to a {@link String}, or null if
     * {@code type} cannot be handled by this factory. This is used to create converters for types
     * specified by {@literal @}{@link Field}, {@literal @}{@link FieldMap} values,
     * {@literal @}{@link Header}, {@literal @}{@link HeaderMap}, {@literal @}{@link Path},
     * {@literal @}{@link Query}, and {@literal @}{@link QueryMap} values.
     */
    public ConverterProxy<?, String> stringConverter(Type type, Annotation[] annotations,
                                                  Retrofit retrofit) {
        // Used for header, path and query values. Null here leaves those values to later
        // factories.
        return null;
    }
}
