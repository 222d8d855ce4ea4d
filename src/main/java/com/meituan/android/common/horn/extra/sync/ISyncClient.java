/*
 * Handle returned by createSyncClient for one key's sync; cancel is its only operation.
 */
package com.meituan.android.common.horn.extra.sync;

public interface ISyncClient {
    void cancel();
}
