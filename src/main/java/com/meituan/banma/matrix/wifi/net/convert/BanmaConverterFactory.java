/*
 * Retrofit converter factory that shares one Gson instance for both directions. Request bodies are
 * written as JSON through Gson's TypeAdapter for the declared type, and response bodies are parsed
 * into the declared type by BanmaResponseBodyConverter. Instances come only from create or
 * createDefault, and the latter uses a plain new Gson().
 */
package com.meituan.banma.matrix.wifi.net.convert;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class BanmaConverterFactory extends Converter.Factory {

    private final Gson gson;

    private BanmaConverterFactory(@NonNull Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up for every body parameter type. Gson may throw here for a type
        // it cannot handle, and that failure surfaces when Retrofit builds the method.
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new BanmaRequestBodyConverter<>(gson, adapter);
    }

    public static BanmaConverterFactory createDefault() {
        return create(new Gson());
    }

    public static BanmaConverterFactory create(Gson gson) {
        return new BanmaConverterFactory(gson);
    }

    /**
     * 获取解析方式
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A converter is returned for every type and never null, so Retrofit will not try later
        // factories for response bodies.
        return new BanmaResponseBodyConverter<>(gson, type);
    }
}
