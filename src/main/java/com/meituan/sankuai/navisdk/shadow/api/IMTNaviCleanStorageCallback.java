/*
 * Callback given sizeHadClean, the amount a storage clean removed.
 */
package com.meituan.sankuai.navisdk.shadow.api;

public interface IMTNaviCleanStorageCallback {
    void onStorageCleaned(long sizeHadClean);
}
