package com.meituan.android.mrn.utils;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

/**
 * The converter factory of MRN's network calls: JSON bodies read and written with MRN's shared Gson.
 */
public final class ConverterFactory {

    private ConverterFactory() {
    }

    public static Converter.Factory create() {
        return GsonConverterFactory.create(GsonProvider.getInstance().getGson());
    }
}
