/*
 * Holds a generic pass-through that returns its argument unchanged.
 */
package com.meituan.android.yoda.network;

public final class NetSSLDecorator {

    private static final String TAG = "NetSSLDecorator";

    public static <T> T identity(T bean){
        return bean;
    }

}
