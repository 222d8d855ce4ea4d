/*
 * Lazily created singleton meant to hand out an MApiService for a context, but getApiService
 * returns null for every context.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.network.IMApiServiceProvider;

public class MApiServiceProviderImpl implements IMApiServiceProvider {

    private static MApiServiceProviderImpl instance = null;

    public static synchronized MApiServiceProviderImpl getInstance() {

        if (instance == null) {
            instance = new MApiServiceProviderImpl();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MApiServiceProviderImpl() {
    }

    @Override
    public MApiService getApiService(Context context) {
        return null;
    }

}
