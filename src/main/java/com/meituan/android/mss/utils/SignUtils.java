/*
 * Wraps caller-supplied authorization callbacks in providers that time each call, log its start
 * and end, and report the duration to monitoring. Provider turns a string to sign into a
 * signature, and STSProvider fetches a temporary credential model. Both swallow any exception the
 * callback throws and return an empty result instead. Callers therefore get "" or a model built
 * from three empty strings rather than a failure.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.mss.MssAuthorizationCallback;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.MssSTSAuthorizationCallback;
import com.meituan.android.mss.MssSTSModel;
import com.meituan.android.mss.monitor.MssMonitorUtils;

/**
 * 签名鉴权工具
 */
public class SignUtils {

    /**
     * 创建鉴权封装代理Provider
     */
    public static Provider createAuthProvider(final MssAuthorizationCallback authCallback, final String appId) {
        return new Provider() {
            @Override
            public String get(String toSign) {
                try {
                    long startTime = System.currentTimeMillis();
                    String sign = "";
                    MssLog.logMessage("SignUtils", "get sign auth start");
                    // The callback runs on the calling thread. A null it returns is passed back
                    // unchanged.
                    sign = authCallback.request(toSign);
                    long authTime = System.currentTimeMillis() - startTime;
                    //仅在耗时未超过上限时上报
                    if (startTime > 0 && authTime < MssCoreConfig.timeoutLimit * 1000) {
                        MssMonitorUtils.reportAuth(appId, "signAuth", authTime);
                    }
                    MssLog.logMessage("SignUtils", "get sign auth end");
                    return sign;
                } catch (Exception e) {
                    MssLog.logMessage("SignUtils", e.toString());
                    // The empty signature is returned in place of the failure, so the caller
                    // cannot tell an error from an empty result.
                    return "";
                }
            }
        };
    }

    /**
     * 创建STS鉴权封装代理Provider
     */
    public static STSProvider createSTSProvider(final MssSTSAuthorizationCallback stsCallback, final String appId) {
        return new STSProvider() {
            @Override
            public MssSTSModel get() {
                MssSTSModel stsModel;
                try {
                    long startTime = System.currentTimeMillis();
                    MssLog.logMessage("SignUtils", "get sts auth start");
                    // A null model returned by the callback is passed back as is. Only a thrown
                    // exception triggers the empty fallback.
                    stsModel = stsCallback.request();
                    long authTime = System.currentTimeMillis() - startTime;
                    //仅在耗时未超过上限时上报
                    if (startTime > 0 && authTime < MssCoreConfig.timeoutLimit * 1000) {
                        MssMonitorUtils.reportAuth(appId, "stsAuth", authTime);
                    }
                    MssLog.logMessage("SignUtils", "get sts auth end");
                } catch (Exception e) {
                    MssLog.logMessage("SignUtils", e.toString());
                    // This fallback has three empty strings, so the caller receives a model rather
                    // than an exception.
                    stsModel = new MssSTSModel("", "", "");
                }
                return stsModel;
            }
        };
    }

    public interface Provider {
        String get(String toSign);
    }

    public interface STSProvider {
        MssSTSModel get();
    }
}
