/*
 * Returns an MApiService, preferring the one held by MRNStrategyManager and otherwise asking the
 * current MRNStrategyProvider to build one with the context. Each path records in
 * JsErrorTemp.mapiUrl which branch ran and logs through JsErrorTemp.logJsError.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.utils.JsErrorTemp;

public class MRNMApiServiceProvider {

    public static MApiService getMApiService2(Context context) {
        MApiService mApiService = MRNStrategyManager.getInstance().getMApiService();
        if (mApiService != null) {
            JsErrorTemp.mapiUrl = "mapi1";
            JsErrorTemp.logJsError("MRNMApiServiceProvider@instance", "getMApiService() is null 1 " + MRNStrategyManager.getInstance());
            return mApiService;
        }
        mApiService = MRNStrategyProvider.getProvider().getMApiService(context);
        // A null result is returned as it is, so callers must handle null.
        if (mApiService == null) {
            JsErrorTemp.mapiUrl = "mapi2;class:" + MRNStrategyProvider.getProvider().getClass().getSimpleName();
            JsErrorTemp.logJsError("MRNMApiServiceProvider@instance", "getMApiService() is null 2 " + MRNStrategyProvider.getProvider());
        }
        return mApiService;
    }

    /**
     * Holds only a static helper, so it is never instantiated.
     */
    private MRNMApiServiceProvider() {
    }
}
