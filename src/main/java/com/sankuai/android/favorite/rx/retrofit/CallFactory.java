/*
 * Hands out one RawCall.Factory, fetched from RetrofitCallFactorySingleton on the first call and
 * cached in a static field; later calls return that cached object.
 */
package com.sankuai.android.favorite.rx.retrofit;

import android.content.Context;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactory {

    private static RawCall.Factory callFactory;

    public static RawCall.Factory getCallFactory(Context context) {

        if (callFactory == null) {
            synchronized (CallFactory.class) {
                if (callFactory == null) {
                    callFactory = RetrofitCallFactorySingleton.getCallFactory("oknv");
                }
            }
        }
        return callFactory;
    }

}
