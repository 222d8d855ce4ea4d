/*
 * Sync service contract that PikeSyncService implements. Call setListener and setReSyncEnabled
 * before start, and start before requestCleanCache.
 */
package com.meituan.android.common.horn.extra.sync;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ISyncService {

    void start(@NonNull Context context);

    @NonNull
    ISyncClient createSyncClient(@NonNull String key, @NonNull ISyncCallback callback, boolean isDebug);

    void requestCleanCache();

    void setReSyncEnabled(boolean enabled);

    void setListener(@NonNull ISyncServiceListener listener);

}
