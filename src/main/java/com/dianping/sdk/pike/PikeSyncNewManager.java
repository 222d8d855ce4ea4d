/*
 * Thin front end to the PikeSyncCacheManager singleton. Its constructor passes the context to that
 * singleton's init, and every method except popDataMessage first calls ensureConnected on the
 * RawClient, then delegates. beginSync fills the outgoing sync request with the offset stored on
 * disk, so a sync resumes after the last offset saveDownReply advanced. popDataMessage and
 * saveAckInfo reject empty ids before delegating, and the other methods rely on the cache
 * manager's own checks.
 */
package com.dianping.sdk.pike;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.packet.RrpcConsumeNewBean;
import com.dianping.sdk.pike.packet.RrpcMessageDownReplyNewBean;
import com.dianping.sdk.pike.packet.SyncCacheTopicMessage;
import com.dianping.sdk.pike.packet.SyncReplyNewBean;
import com.dianping.sdk.pike.packet.SyncSendNewBean;
import com.dianping.sdk.pike.packet.TopicNetworkStatusBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

import java.util.List;
import java.util.Map;

public class PikeSyncNewManager {

    private static final String logTag = "PikeSyncNewManager";

    private final RawClient client;
    private final Context context;

    /**
     * Only the first construction that supplies a usable context actually enables the shared cache
     * manager.
     */
    public PikeSyncNewManager(Context context, RawClient client) {
        this.context = context;
        this.client = client;
        PikeSyncCacheManager.getInstance().init(context);
    }

    /**
     * Only sets the request's offset; it sends nothing. Without a stored offset, or while the
     * cache manager is disabled, the offset becomes 0.
     */
    public void beginSync(SyncSendNewBean syncSend) {
        ensureConnected();
        syncSend.offset = PikeSyncCacheManager.getInstance().getTopicDataOffset(syncSend.bizId, syncSend.topicName);
        PikeLogger.log(logTag, "beginOrEndSync bizId:" + syncSend.bizId + ",topicName:" + syncSend.topicName + ",offset:" + syncSend.offset);
    }

    public void clearConsumeCache(){
        ensureConnected();
        PikeSyncCacheManager.getInstance().clearConsumeAck();
    }

    public List<RrpcConsumeNewBean> getConsumeAcks() {
        ensureConnected();
        return PikeSyncCacheManager.getInstance().getConsumeAckList();
    }

    public Map<String, List<TopicNetworkStatusBean>> getResubTopics() {
        ensureConnected();
        return PikeSyncCacheManager.getInstance().getResubTopics();
    }

    public Map<String, List<RrpcConsumeNewBean>> getConsumeAckMap() {
        ensureConnected();
        return PikeSyncCacheManager.getInstance().getConsumeAckMap();
    }

    public Map<String, List<TopicNetworkStatusBean>> getAckTopics() {
        ensureConnected();
        return PikeSyncCacheManager.getInstance().getAckTopics();
    }

    /**
     * Does not call ensureConnected, so a cached message can be read and deleted without
     * triggering a connection attempt.
     */
    public SyncCacheTopicMessage popDataMessage(String bizId, String topicName, String keyName) {
        if (TextUtils.isEmpty(topicName) || TextUtils.isEmpty(keyName) || TextUtils.isEmpty(bizId)) {
            return null;
        }
        return PikeSyncCacheManager.getInstance().popDataMessage(bizId, topicName, keyName);
    }

    public int getTopicDataOffset(String bizId, String topicName) {
        ensureConnected();
        return PikeSyncCacheManager.getInstance().getTopicDataOffset(bizId, topicName);
    }


    public void cacheConsumeAck(@NonNull PikeSession pikeSession, boolean isSwitchUserFlushQueue) {
        ensureConnected();
        PikeSyncCacheManager.getInstance().cacheConsumeAck(pikeSession, isSwitchUserFlushQueue);
    }

    public void clearAckReport() {
        ensureConnected();
        PikeSyncCacheManager.getInstance().clearAckReport();
    }

    /**
     * Empty bizIds are filtered here because the cache manager's saveAckInfo does not check them
     * itself.
     */
    public void saveAckInfo(String bizId, String topicName, int ackOffset) {
        ensureConnected();
        if (StringUtils.isEmpty(bizId)) {
            return;
        }
        PikeSyncCacheManager.getInstance().saveAckInfo(bizId, topicName, ackOffset);
    }

    /**
     * The boolean result is discarded, so callers cannot tell whether the offset advanced or the
     * message bodies were stored.
     */
    public void saveDownReply(RrpcMessageDownReplyNewBean pike, boolean isNeedAck, int maxOffset) {
        ensureConnected();
        PikeSyncCacheManager.getInstance().saveDownReply(pike, isNeedAck, maxOffset);
    }

    /**
     * Should follow the end of a user switch, after acks were cached with isSwitchUserFlushQueue
     * set to true.
     */
    public void flushPendingConsumeAck() {
        ensureConnected();
        PikeSyncCacheManager.getInstance().flushPendingConsumeAck();
    }


    public void handleSyncReply(SyncReplyNewBean syncReplyNewBean) {
        ensureConnected();
        PikeSyncCacheManager.getInstance().handleSyncReply(syncReplyNewBean);
    }

    /**
     * Called before each delegated operation.
     */
    private void ensureConnected() {
        client.ensureConnected();
    }
}
