/*
 * Starts the Babel reporting library from a BabelConfigProxy and sends prebuilt logs to it. init
 * adapts the proxy into an anonymous BabelConfig. Every getter of that BabelConfig forwards to the
 * proxy each time it is called, so values are read when Babel asks for them rather than copied
 * during init. logRT unwraps a LogProxy and reports the kitefly Log it holds.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.babel.BabelConfig;
import com.meituan.android.common.babel.IDesensitizer;

import java.util.Map;

@Keep
public class BabelProxy {
    /**
     * The context argument is not used. AppProxy's stored context goes to Babel.init, so
     * AppProxy.setContext must run first. The method is synchronized so concurrent init calls do
     * not interleave.
     */
    public static synchronized void init(Context context, @NonNull BabelConfigProxy config) {
        BabelConfig babelConfig = new BabelConfig() {
            @Override
            public String getChannel() {
                return config.getChannel();
            }

            @Override
            public String getUuid() {
                return config.getUuid();
            }

            @Override
            public String getToken() {
                return config.getToken();
            }

            @Override
            public String getAppName() {
                return config.getAppName();
            }

            @Override
            public String getAppVersion() {
                return config.getAppVersion();
            }


            @Override
            public String getBuildVersion() {
                return config.getBuildVersion();
            }

            @Override
            public String getApkHash() {
                return config.getApkHash();
            }

            @Nullable
            @Override
            public IDesensitizer desensitizer() {
                return config.desensitizer();
            }

            @Override
            public Map<String, Object> getAppQuery() {
                return config.getAppQuery();
            }

            @Override
            public boolean isReportExceptionLimited() {
                return config.isReportExceptionLimited();
            }

            @Override
            public long getActivateDelayMils() {
                return config.getActivateDelayMils();
            }

            @Override
            public boolean isSensitiveLocalEnable() {
                return config.isSensitiveLocalEnable();
            }
        };
        Babel.init(AppProxy.getContext(), babelConfig);
    }

    public static void logRT(LogProxy log) {
        // A null log throws NullPointerException here; otherwise the wrapped Log is reported as
        // is.
        Babel.report(log.getLog());
    }
}
