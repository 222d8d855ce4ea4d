/*
 * Lets a caller supply extra key-value data for crash reports, or null when there is none.
 */
package com.sankuai.saas.foundation.log.compat;

import androidx.annotation.Nullable;

import java.util.Map;

public interface ILogHookHandler {
    @Nullable
    Map<String, Object> collectExtraCrashInfo();
}
