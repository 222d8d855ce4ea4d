/*
 * Callback passed to ISyncService.createSyncClient; PikeSyncService hands it to the HornSyncClient
 * for that key.
 */
package com.meituan.android.common.horn.extra.sync;

import androidx.annotation.NonNull;

public interface ISyncCallback {

    void onConfigReceived(@NonNull String config);

    void onVersionReceived(long version);

    void onSyncFinished();

    boolean isSyncEnabled();

    String uuid();
}
