/*
 * Returns one shared GeoCoder backed by GeoCoderImplRetrofit, so callers depend only on the
 * GeoCoder type while the concrete class is chosen here.
 */
package com.meituan.android.singleton;

import com.meituan.android.common.locate.GeoCoder;
import com.meituan.android.common.locate.GeoCoderImplRetrofit;

public class GeoCoderSingleton {
    private static final LazySingletonProvider<GeoCoder> geoCoderProvider =
            new LazySingletonProvider<GeoCoder>() {
                @Override
                protected GeoCoder createInstance() {
                    return new GeoCoderImplRetrofit();
                }
            };

    public static GeoCoder getGeoCoder() {
        return geoCoderProvider.get();
    }
}
