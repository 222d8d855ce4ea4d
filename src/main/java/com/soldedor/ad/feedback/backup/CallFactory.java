/*
 * Supplies the shared raw call factory, chosen by its fixed name, for the Retrofit clients here.
 */
package com.soldedor.ad.feedback.backup;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactory {
    public static RawCall.Factory createCallFactory() {
        return RetrofitCallFactorySingleton.getCallFactory("oknv");
    }
}
