/*
 * Supplies Gson-backed converters: request bodies go through XVoiceRequestBodyConverter and
 * response bodies through XVoiceResponseBodyConverter. Creating a request converter stores the
 * current elapsed-realtime clock in a field that the next response converter receives. That value
 * therefore comes from whichever request converter was made last, or is 0 if none has been made
 * yet.
 */
package com.meituan.uploadfile.s3;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.ConverterProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.FactoryProxy;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * @ClassName:XVoiceConverterFactory
 */
public class XVoiceConverterFactory extends FactoryProxy {

    private final Gson gson;

    /**
     * Shared by every service built with this factory and overwritten on each requestBodyConverter
     * call.
     */
    private long requestTime;

    public static XVoiceConverterFactory createDefault() {
        return create(new Gson());
    }


    public static XVoiceConverterFactory create(Gson gson) {
        return new XVoiceConverterFactory(gson);
    }

    private XVoiceConverterFactory(Gson gson) {
        // A null Gson fails here with a NullPointerException carrying the message gson == null,
        // rather than later inside a converter.
        Objects.requireNonNull(gson, "gson == null");
        this.gson = gson;
    }

    @Override
    public ConverterProxy<?, RequestBody> requestBodyConverter(Type type,
                                                                    Annotation[] parameterAnnotations,
                                                                    Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        requestTime = SystemClock.elapsedRealtime();
        return new XVoiceRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public ConverterProxy<ResponseBody, ?> responseBodyConverter(Type type,
                                                                      Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new XVoiceResponseBodyConverter<>(adapter, requestTime);
    }
}
