/*
 * Supplies Retrofit with a response converter for NaviRouteResponse, through FactoryProxy.
 * responseBodyConverter checks the requested type, and the converter it returns copies the whole
 * body stream into response.data.
 */
package com.meituan.sankuai.navisdk.infrastructure.request;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.ConverterProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.FactoryProxy;
import com.meituan.sankuai.navisdk.tbt.model.response.NaviRouteResponse;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter for the navigation service's binary answers: a NaviRouteResponse gets the response
 * body's bytes as they came, for the engine to parse. Other types are left to later factories.
 */
public class DefaultConverterFactory extends FactoryProxy {

    public static DefaultConverterFactory create() {
        return new DefaultConverterFactory();
    }

    @Override
    public ConverterProxy<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This is an identity check on the class, so a subclass or a parameterized type does not
        // match and gets null.
        if (type != NaviRouteResponse.class) {
            return null;
        }
        return new ConverterProxy<ResponseBody, NaviRouteResponse>() {
            @Override
            public NaviRouteResponse convert(ResponseBody value) throws IOException {
                NaviRouteResponse response = new NaviRouteResponse();
                try {
                    // The finally block closes the body even when reading throws, and the
                    // IOException then reaches the caller.
                    response.data = readAll(value.source());
                } finally {
                    value.close();
                }
                return response;
            }
        };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // A null stream leaves data null, not an empty array.
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // The stream is copied in chunks of up to 8 KB until read returns -1. A 20000-byte body
        // takes at least three reads, for example 8192, 8192 and 3616 bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
