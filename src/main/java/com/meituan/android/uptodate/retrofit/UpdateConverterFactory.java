/*
 * Lazily builds one Gson-backed Retrofit converter factory and hands every later caller that same
 * instance; the outer null check lets calls after the first skip the lock. The Gson it wraps uses
 * GsonBuilder's default settings.
 */
package com.meituan.android.uptodate.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class UpdateConverterFactory {

    private static Converter.Factory converterFactory;

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        return builder.create();
    }

    public static Converter.Factory getConverterFactory() {

        if (converterFactory == null) {
            synchronized (UpdateConverterFactory.class) {
                if (converterFactory == null) {
                    converterFactory = GsonConverterFactory.create(createGson());
                }
            }
        }

        return converterFactory;
    }
}
