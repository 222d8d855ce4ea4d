/*
 * Declares deprecated callbacks for per-business storage events: registration, size changes,
 * strategy changes and cleanup triggers. Each receives the business name and its
 * StorageConfiguration. StorageCleaner.registerListener accepts a listener but does not store it.
 */
package com.sankuai.meituan.mapfoundation.storage;

/**
 * 存储事件回调
 */
@Deprecated
public interface IStorageEventListener {

    void onBusinessAdded(String bizName, StorageConfiguration configuration);

    void onBusinessRemoved(String bizName, StorageConfiguration configuration);

    void onSizeIncreased(String bizName, StorageConfiguration configuration, long sizeChange);

    void onSizeDecreased(String bizName, StorageConfiguration configuration, long sizeChange);

    void onSizeChanged(String bizName, StorageConfiguration configuration, long sizeBeforeChange, long sizeAfterChange);

    void onStrategyUpdated(String bizName, StorageConfiguration configuration);

    void onStrategyRemoved(String bizName, StorageConfiguration configuration);

    void onCleanTriggered(String bizName, StorageConfiguration configuration, long sizeToClean);
}
