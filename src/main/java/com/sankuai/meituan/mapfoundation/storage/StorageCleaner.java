/*
 * Deprecated cleaner whose overrides of the base cleaner's cleanup callbacks are all empty, so
 * registering it adds no work. registerListener discards its listener and getConfiguration returns
 * null, so no IStorageEventListener receives an event through this class.
 */
package com.sankuai.meituan.mapfoundation.storage;

import com.meituan.android.cipstorage.CIPSBusinessCleaner;
import com.meituan.android.cipstorage.ICIPSStrategyController;

@Deprecated
public class StorageCleaner extends CIPSBusinessCleaner {

    public static void registerListener(final String bizName, final IStorageEventListener listener) {
        // 已废弃，不做任何处理
    }


    @Override
    public void onCleanupWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeCleaned) {
    }

    @Override
    public void onEvictWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeCleaned) {
    }

    @Override
    public void onDeleteWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void onClearWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void onExpireWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void onTrimWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void onLimitWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeBeforeClean, long sizeCleaned) {
    }

    @Override
    public void onPurgeWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeCleaned) {
    }

    /**
     * Always returns null, so callers get no converted configuration.
     */
    public StorageConfiguration getConfiguration(ICIPSStrategyController.BusinessConfiguration businessConfiguration) {
        return null;
    }
}
