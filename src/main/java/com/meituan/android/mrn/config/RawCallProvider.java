/*
 * Chooses the raw call factory. The one set on MRNStrategyManager is used if present; otherwise
 * the current strategy provider creates one. In both cases the chosen factory's simple class name
 * is recorded in JsErrorTemp.cfInfo and logged, with the prefix cf1 for the manager's factory and
 * cf2 for the provider's.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.meituan.android.mrn.utils.JsErrorTemp;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RawCallProvider {
    public static RawCall.Factory getCallFactory(Context context) {
        RawCall.Factory call = MRNStrategyManager.getInstance().getRawCallFactory();
        if (call != null) {
            JsErrorTemp.cfInfo = "cf1="+call.getClass().getSimpleName();
            JsErrorTemp.logJsError("RawCallProvider@getInstance", "getCallFactory1="+call);
            return call;
        }
        RawCall.Factory defaultCall =  MRNStrategyProvider.getProvider().createRawCallFactory(context);
        // The provider may return null, so the check keeps getClass from throwing and records
        // "null" instead.
        JsErrorTemp.cfInfo = "cf2="+ (defaultCall != null ? defaultCall.getClass().getSimpleName() : "null");
        JsErrorTemp.logJsError("RawCallProvider@getInstance", "getCallFactory2="+defaultCall);
        return defaultCall;
    }
}
