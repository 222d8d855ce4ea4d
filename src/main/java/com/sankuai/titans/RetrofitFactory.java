/*
 * Builds Retrofit clients for a given base URL over URL connections, with two converters. A custom
 * one turns JSONObject parameters into UTF-8 JSON request bodies, and a Gson converter follows for
 * everything else. The call factory field and the Gson converter factory are created on first use
 * and kept, but a new Retrofit is built on every call.
 */
package com.sankuai.titans;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONObject;

public final class RetrofitFactory {

    private static RawCall.Factory callFactory;
    private static GsonConverterFactory gsonConverterFactory;

    public static Retrofit createRetrofit(String baseUrl) {
        if (callFactory == null) {
            callFactory = UrlConnectionCallFactory.create();
        }
        initGsonConverterFactory();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(callFactory)
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<JSONObject, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        // Returning null for other types makes Retrofit ask the next factory, so
                        // this one must stay ahead of the Gson factory to claim JSONObject bodies.
                        if (type == JSONObject.class) {
                            return new Converter<JSONObject, RequestBody>() {
                                @Override
                                public RequestBody convert(JSONObject value) throws IOException {
                                    return toRequestBody(value);
                                }

                                public RequestBody toRequestBody(JSONObject value) throws IOException {
                                    // A null object becomes an empty body. For example, {"a":1}
                                    // becomes seven bytes.
                                    byte[] bytes = (value == null ? new byte[0] : value.toString().getBytes("UTF-8"));
                                    return RequestBodyBuilder.build(bytes, "application/json; charset=UTF-8");
                                }
                            };
                        }
                        return null;
                    }
                })
                .addConverterFactory(gsonConverterFactory)
                .build();
    }

    /**
     * Builds the Gson factory from the shared GsonProvider instance on first use.
     */
    private static void initGsonConverterFactory() {
        if (gsonConverterFactory == null) {
            gsonConverterFactory = GsonConverterFactory.create(GsonProvider.getInstance().getGson());
        }
    }
}
