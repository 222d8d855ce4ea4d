/*
 * Persists received push message ids with their source, serial number and receive time in an
 * ObjectBox store, and answers whether an id was seen before. Every public method first calls
 * init, which fetches the pushV2 store from StorageService once, then builds a query or a put.
 * Errors are logged and swallowed. Lookups then answer false, so storage trouble lets a message
 * through as new instead of dropping it.
 */
package com.sankuai.saas.foundation.push.manager;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.push.entity.PushMessageDO;
import com.sankuai.saas.foundation.push.entity.PushMessageDO_;
import com.sankuai.saas.foundation.storage.StorageService;
import com.sankuai.saas.framework.BundlePlatform;

import io.objectbox.BoxStore;
import io.objectbox.query.Query;

public class PushStorageManager {
    /**
     * volatile is required by the double-checked init below, so a thread that skips the lock sees
     * a fully published BoxStore reference.
     */
    private volatile BoxStore boxStore;

    private PushStorageManager() {
    }

    private void init(){
        if(boxStore == null){
            synchronized (this){
                if(boxStore == null){
                    // If the service returns null, the field stays null and init repeats on the
                    // next call. The resulting NullPointerException in the query is caught and
                    // treated as a failed lookup.
                    boxStore = (BoxStore) BundlePlatform.getService(StorageService.class).getBoxStore("pushV2");
                }
            }
        }
    }

    private static class InnerHolder {
        private static final PushStorageManager INSTANCE = new PushStorageManager();
    }

    public static PushStorageManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * 判断此消息的Id是否有记录
     *
     * @param msgId  消息Id
     * @return 返回Id是否重复
     */
    public boolean checkMsgIdExist(final long msgId) {
        init();
        try {
            Query<PushMessageDO> query = boxStore.boxFor(PushMessageDO.class)
                    .query(PushMessageDO_.msgId.equal(msgId)).build();
            try {
                return query.count() > 0;
            } finally {
                // Queries hold native resources, so each one is closed in finally even when count
                // throws.
                query.close();
            }
        } catch (Exception e) {
            SaLogger.warnWithThrowable("PushStorageManager", "checkMsgIdExist exception", e);
        }
        return false;
    }

    /**
     * 判断此消息的Id是否有记录,并且是由此来源记录的
     *
     * @param msgId  消息Id
     * @param source  消息来源
     * @return 返回Id是否重复
     */
    public boolean checkMsgIdExist(final long msgId, String source) {
        init();
        try {
            // Both msgId and source must match, so the same id stored under another source answers
            // false.
            Query<PushMessageDO> query = boxStore.boxFor(PushMessageDO.class).query(PushMessageDO_.msgId.equal(msgId)
                    .and(PushMessageDO_.source.equal(source))).build();
            try {
                return query.count() > 0;
            } finally {
                query.close();
            }
        } catch (Exception e) {
            SaLogger.warnWithThrowable("PushStorageManager", "checkMsgIdExist2 exception", e);
        }
        return false;
    }

    /**
     * 清理掉过期的消息
     *
     * @param timestamp  过期时间 单位ms
     */
    public void clearExpiredMsgId(final long timestamp) {
        init();
        try {
            // less is a strict comparison, so a record stamped exactly at timestamp is kept.
            Query<PushMessageDO> query = boxStore.boxFor(PushMessageDO.class).query()
                    .less(PushMessageDO_.timestamp, timestamp).build();
            try {
                query.remove();
            } finally {
                query.close();
            }
        } catch (Exception e) {
            SaLogger.warnWithThrowable("PushStorageManager", "clearExpiredMsgId exception", e);
        }
    }

    /**
     * 插入一个消息
     *
     * @param msgId  消息id
     * @param serialNum  消息序号
     * @param source  消息来源
     */
    public void insertMsgId(final long msgId, final int serialNum, String source) {
        init();
        try {
            final PushMessageDO pmdo = new PushMessageDO();
            pmdo.msgId = msgId;
            pmdo.serialNum = serialNum;
            pmdo.source = source;
            // Stamped with the same SNTP clock that clearExpiredMsg uses for its cutoff, so expiry
            // is measured on one time base.
            pmdo.timestamp = SntpClock.currentTimeMillis();
            boxStore.boxFor(PushMessageDO.class).put(pmdo);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("PushStorageManager", "insertMsgId exception", e);
        }
    }
}
