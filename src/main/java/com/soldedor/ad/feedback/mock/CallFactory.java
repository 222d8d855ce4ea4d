/*
 * Supplies the raw call factory that MockReportApi plugs into its Retrofit builder, looked up by a
 * fixed key from a shared singleton.
 */
package com.soldedor.ad.feedback.mock;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactory {
    public static RawCall.Factory createCallFactory() {
        return RetrofitCallFactorySingleton.getCallFactory("oknv");
    }
}
