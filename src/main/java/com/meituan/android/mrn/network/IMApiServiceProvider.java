/*
 * Supplies an MApiService for a given Android context.
 */
package com.meituan.android.mrn.network;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

public interface IMApiServiceProvider {
    MApiService getApiService(Context context);
}
