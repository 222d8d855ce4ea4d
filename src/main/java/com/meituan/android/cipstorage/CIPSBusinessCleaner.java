/*
 * Base class that a business extends to receive storage cleanup requests. Each action has a
 * deprecated callback that takes the business name and a size, plus a WithConfig variant that also
 * receives the business configuration. By default each WithConfig method only forwards to its
 * deprecated counterpart, which does nothing, so a subclass can override either form. Overriding a
 * WithConfig method means the deprecated one is no longer called for that action unless the
 * override calls it.
 */
package com.meituan.android.cipstorage;

public abstract class CIPSBusinessCleaner {
    /**
     * 清理缓存
     *
     * @param bizName    要清理的Business的Name
     * @param targetSize 目标大小
     */
    @Deprecated
    public void onCleanup(String bizName, long targetSize) {
    }

    /**
     * The config argument is dropped when forwarding; only the name and the target size reach
     * onCleanup.
     */
    public void onCleanupWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config, long targetSize) {
        onCleanup(bizName, targetSize);
    }

    /**
     * 淘汰<p>action:evict</p>
     *
     * @param bizName    要淘汰的Business的Name
     * @param targetSize 实际要淘汰的大小
     */
    @Deprecated
    public void onEvict(String bizName, long targetSize) {
    }

    public void onEvictWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config, long targetSize) {
        onEvict(bizName, targetSize);
    }

    /**
     * 删除业务所有的缓存<p>action:delete</p>
     */
    @Deprecated
    public void onDelete(String bizName) {
    }

    public void onDeleteWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config) {
        onDelete(bizName);
    }

    /**
     * 清空业务<p>action:clear</p>
     *
     * @param bizName 要清空的Business的Name
     */
    @Deprecated
    public void onClear(String bizName) {
    }

    public void onClearWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config) {
        onClear(bizName);
    }

    /**
     * 清除过期缓存<p>action:expire</p>
     *
     * @param bizName 要清理的Business的Name
     */
    @Deprecated
    public void onExpire(String bizName) {
    }

    public void onExpireWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config) {
        onExpire(bizName);
    }

    /**
     * 清理<p>action:trim</p>
     *
     * @param bizName 要清理的Business的Name
     */
    @Deprecated
    public void onTrim(String bizName) {
    }

    public void onTrimWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config) {
        onTrim(bizName);
    }

    /**
     * 限制容量<p>action:limit</p>
     *
     * @param bizName 要限制的Business的Name
     * @param limit   限制的容量大小
     */
    @Deprecated
    public void onLimit(String bizName, long limit) {
    }

    /**
     * Only targetSize is forwarded, as the limit argument of onLimit; limitSize is dropped. An
     * onLimit override therefore receives the target size, not the limit.
     */
    public void onLimitWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config, long limitSize, long targetSize) {
        onLimit(bizName, targetSize);
    }

    /**
     * 精准清理业务的size
     *
     * @param bizName    要限制的Business的Name
     * @param targetSize 限制的容量大小
     */
    @Deprecated
    public void onPurge(String bizName, long targetSize) {
    }

    /**
     * Like the other WithConfig methods, this one forwards the name and the target size unchanged
     * and drops the configuration.
     */
    public void onPurgeWithConfig(String bizName, ICIPSStrategyController.BusinessConfiguration config, long targetSize) {
        onPurge(bizName, targetSize);
    }

    // The storage events a business listens for around its limits and cleanings (MapStorageManager
    // forwards them); no-ops by default like the callbacks above.
    public void onConfigExceed(String name, ICIPSStrategyController.BusinessConfiguration config, long cacheMaxSize, long exceedSize) {
    }

    public void onStorageExceed(String name, ICIPSStrategyController.BusinessConfiguration config, long exceed) {
    }

    public void onCleanExpiredCacheStart(String name, ICIPSStrategyController.BusinessConfiguration config, long triggerTime) {
    }

    public void onCleanExpiredCacheOver(String name, ICIPSStrategyController.BusinessConfiguration config, long triggerTime) {
    }

    public void onClearCacheStart(String name, ICIPSStrategyController.BusinessConfiguration config) {
    }

    public void onClearCacheOver(String name, ICIPSStrategyController.BusinessConfiguration config) {
    }

    public void onClearDataStart(String name, ICIPSStrategyController.BusinessConfiguration config) {
    }

    public void onClearDataOver(String name, ICIPSStrategyController.BusinessConfiguration config) {
    }

}
