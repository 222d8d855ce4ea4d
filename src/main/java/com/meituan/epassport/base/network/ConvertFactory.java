/*
 * Enum singleton holding one Gson-based Retrofit converter factory, built from GsonProvider's
 * shared Gson when the enum is first initialised.
 */
package com.meituan.epassport.base.network;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public enum ConvertFactory {
    INSTANCE;
    private Converter.Factory converterFactory;

    ConvertFactory() {
        this.converterFactory = GsonConverterFactory.create(GsonProvider.INSTANCE.getGson());
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }
}
