package com.sankuai.saas.foundation.weaknet.storage;

import com.sankuai.saas.foundation.weaknet.module.NetSyncTask;

import java.util.List;

import rx.functions.Func1;

/**
 * 本地缓存
 */
public interface NetSyncTaskCache {
    /**
     * 存入缓存
     */
    void cache(NetSyncTask task);

    /**
     * 从缓存中删除数据
     */
    void delete(NetSyncTask task);

    /**
     * 放入过期队列，超过队列长度时从缓存中移除
     */
    void expire(NetSyncTask task);

    /**
     * 强制同步缓存到本地
     */
    void forceSync();

    /**
     * 获取列表
     */
    List<NetSyncTask> query(Func1<NetSyncTask, Boolean> filter);

    /**
     * 更新缓存
     */
    void update(NetSyncTask task);
}
