package com.meituan.android.mrn.utils;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

/**
 * The call factory of MRN's own Retrofit services (bundle updates, the debug kit's bundle lookups):
 * one OkHttp client for all of them.
 */
public class RawCallFactory {

    private static volatile RawCall.Factory factory;

    private RawCallFactory() {
    }

    public static RawCall.Factory getFactory() {
        if (factory == null) {
            synchronized (RawCallFactory.class) {
                if (factory == null) {
                    factory = OkHttp3CallFactory.create(new OkHttpClient());
                }
            }
        }
        return factory;
    }
}
