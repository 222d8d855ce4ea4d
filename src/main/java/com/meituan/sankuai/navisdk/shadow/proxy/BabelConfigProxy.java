/*
 * Supplies the values one getter at a time, covering identity strings, an optional desensitizer,
 * extra query entries and three reporting switches; the interface sets no order in which they are
 * read.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.android.common.babel.IDesensitizer;

import java.util.Map;

/**
 * The navigation SDK's report identity, which BabelProxy.init hands to Babel as its config.
 */
@Keep
public interface BabelConfigProxy {
    String getChannel();

    String getUuid();

    String getToken();

    String getAppName();

    String getAppVersion();

    String getBuildVersion();

    String getApkHash();

    /**
     * Implementations may return null here, so any reader has to check before use.
     */
    @Nullable
    IDesensitizer desensitizer();

    Map<String, Object> getAppQuery();

    boolean isReportExceptionLimited();

    long getActivateDelayMils();

    boolean isSensitiveLocalEnable();
}
