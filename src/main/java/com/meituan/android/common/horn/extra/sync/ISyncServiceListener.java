/*
 * PikeSyncService calls onInitialized after the client starts, and onCleanCache once per key with
 * that key's highest version.
 */
package com.meituan.android.common.horn.extra.sync;

import androidx.annotation.NonNull;

public interface ISyncServiceListener {

    void onInitialized();

    void onCleanCache(@NonNull String mtKey, long version);
}
