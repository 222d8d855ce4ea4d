/*
 * Reads and writes string values through a CIPStorageCenter instance named "httpdns", fetched
 * again for each call with the stored context. getValue returns "" for a missing key.
 */
package com.meituan.android.httpdns;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * IHttpDnsStorage的实现类，使用CIPStorageCenter实现本地存储。
 */

public class HttpDnsStorageImp implements IHttpDnsStorage {

    private Context context;


    public HttpDnsStorageImp(Context context) {
        this.context = context;
    }


    public static CIPStorageCenter getCipStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, "httpdns", 2);
    }

    @Override
    public boolean setValue(String key, String value) {
        return getCipStorageCenter(context).setString(key, value);
    }

    @Override
    public String getValue(String key) {
        return getCipStorageCenter(context).getString(key, "");
    }
}
