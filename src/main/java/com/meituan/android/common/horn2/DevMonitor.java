/*
 * Receives one internal monitoring report per config result from HornConfigController.onResult,
 * with the record, local and merged queries, whether a cached copy exists, and the content.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 内部监控上报
 */
public interface DevMonitor {
    void report(@NonNull String name,
                @NonNull MonitorRecord record,
                @Nullable String localQuery,
                @NonNull String mergeQuery,
                /* 是否本地有缓存 */
                boolean stored,
                @Nullable String originContent);
}
