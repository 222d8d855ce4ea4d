/*
 * Supplies Retrofit converters that turn request objects into XML bodies and XML responses back
 * into objects, using a Simple XML Serializer. The factory methods fix the serializer and a strict
 * flag when the factory is created. Every response converter it returns gets that flag, while
 * request converters use only the serializer. Both converter methods accept only plain Class types
 * and return null for anything else, such as a parameterized type, which leaves that type to other
 * factories.
 */
package com.meituan.android.mss.converterxml;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Deprecated
public final class SimpleXmlConverterFactory extends Converter.Factory {
    /**
     * Strict default: a new Persister whose response converters pass true as the strict argument
     * of Serializer.read.
     */
    public static SimpleXmlConverterFactory createStrictDefault() {
        return createStrict(new Persister());
    }

    public static SimpleXmlConverterFactory createStrict(Serializer serializer) {
        return new SimpleXmlConverterFactory(serializer, true);
    }

    /**
     * Non-strict default, for XML that may carry elements the target class does not declare.
     */
    public static SimpleXmlConverterFactory createNonStrictDefault() {
        return createNonStrict(new Persister());
    }


    public static SimpleXmlConverterFactory createNonStrict(Serializer serializer) {
        if (serializer == null) throw new NullPointerException("serializer == null");
        return new SimpleXmlConverterFactory(serializer, false);
    }


    private final Serializer serializer;
    /**
     * Passed to every response converter as the strict argument of Serializer.read; it has no
     * effect on request bodies.
     */
    private final boolean strict;

    private SimpleXmlConverterFactory(Serializer serializer, boolean strict) {
        this.serializer = serializer;
        this.strict = strict;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                       Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null declines the type, as the converter API expects for types this factory
        // cannot handle.
        if (!(type instanceof Class<?>)) {
            return null;
        }
        return new SimpleXmlRequestBodyConverter<Object>(serializer);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof Class<?>)) {
            return null;
        }
        // The raw Class is what Serializer.read needs to build the result instance.
        Class cls = (Class) type;
        return new SimpleXmlResponseBodyConverter<Object>(cls, serializer, strict);
    }

    public boolean isStrict() {
        return strict;
    }
}
