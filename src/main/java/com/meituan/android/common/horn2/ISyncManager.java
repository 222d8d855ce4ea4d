/*
 * Decides which config keys go through sync, then starts syncing, checks downgrade state and
 * routes requests.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.NonNull;

public interface ISyncManager {
    void init();

    boolean isDowngraded(@NonNull String key);

    boolean isSyncEnabled(@NonNull String key);

    void sync(@NonNull HornConfigRequest request, @NonNull Runnable callback);

    void submitSync();

    boolean shouldSync(@NonNull String key);
}
