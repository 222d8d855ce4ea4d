/*
 * Keeps per-business, per-topic sync state for the push channel in concurrent in-memory maps and
 * mirrors it to CIPStorageCenter key-value stores under keys shaped as environment prefix, bizId
 * and topicName joined by '/'. The singleton does nothing until init supplies a context, and each
 * public method returns early or empty while it is disabled. saveDownReply first advances the
 * stored topic offset, only when the new one is strictly larger, then records the in-memory ack
 * status and persists messages that popDataMessage later reads once and deletes. Consume acks are
 * loaded from disk lazily, once, before any merge or read, and acks queued during a user switch
 * join them through flushPendingConsumeAck.
 */
package com.dianping.sdk.pike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.packet.PikeMessageDownReplyTopicMessage;
import com.dianping.sdk.pike.packet.RrpcConsumeNewBean;
import com.dianping.sdk.pike.packet.RrpcMessageDownReplyNewBean;
import com.dianping.sdk.pike.packet.RrpcMessageUpSendNewBean;
import com.dianping.sdk.pike.packet.SyncCacheTopicMessage;
import com.dianping.sdk.pike.packet.SyncReplyNewBean;
import com.dianping.sdk.pike.packet.TopicNetworkStatusBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.util.GsonUtils;
import com.dianping.sdk.pike.util.PikeMonitorUtils;
import com.meituan.android.cipstorage.CIPStorageCenter;

import dianping.com.nvlinker.NVLinker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PikeSyncCacheManager {

    private static final String logTag = "PikeSyncCacheManager";

    /**
     * Static singleton holding a Context; init stores only context.getApplicationContext(), never
     * the caller's own context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PikeSyncCacheManager instance;

    // 缓存Topic消息体缓存
    private static final String dataMessageStorageName = "pike_data_message";

    /**
     * 消息消费偏移缓存
     */
    private static final String dataOffsetStorageName = "pike_data_offset";

    /**
     * consumeAck 缓存key ：环境 / bizId / topicName
     * consumeAck 缓存value ：RrpcConsumeNewBean 对象
     */
    private static final String consumeAckStorageName = "pike_consume_ack_report_new";

    /**
     * topic Ack 缓存 key ：环境 / bizId / topicName
     * topic Ack 缓存 value ：TopicNetworkStatusBean 对象
     */
    private static final String ackReportStorageName = "pike_ack_report_new";

    /**
     * Null until init succeeds; every disk helper checks it and skips storage while it is null.
     */
    private Context context;
    /**
     * Set only by init once a non-null application context is obtained and never reset, so init's
     * body runs at most once successfully and every public entry point is a no-op before that.
     */
    private boolean enabled;

    /**
     * key:bizId value: map
     *  key:topicName  value: RrpcConsumeNewBean
     */
    final Map<String, Map<String, RrpcConsumeNewBean>> consumeAckCache = new ConcurrentHashMap<>();
    /**
     * key:bizId value: map
     *  key:topicName -> RrpcConsumeNewBean
     */
    Map<String, Map<String, RrpcConsumeNewBean>> pendingConsumeAckCache = new ConcurrentHashMap<>();
    /**
     * Guards the one-time disk load of consume acks; volatile, and read and written only inside
     * synchronized loadConsumeAckOnce.
     */
    private volatile boolean loaded;

    /**
     * bizId to topicName to the latest ack status recorded by saveAckInfo, mirrored to the ack
     * report store and emptied by clearAckReport.
     */
    final Map<String, Map<String, TopicNetworkStatusBean>> resubTopicCache = new ConcurrentHashMap<>();

    /**
     * key:bizId value: map
     * key:topicName  value: TopicNetworkStatusBean
     */
    final Map<String, Map<String, TopicNetworkStatusBean>> ackStatusCache = new ConcurrentHashMap<>();

    // 消息落盘
    private void saveMessageList(String topicDataOffsetDiskKey, List<PikeMessageDownReplyTopicMessage> messageList) {
        // Null or empty lists are ignored. Each message with a non-empty keyName is copied
        // (keyName, content, offset) into a SyncCacheTopicMessage and written on its own, so two
        // messages with the same keyName leave only the later one on disk.
        if (messageList != null && !messageList.isEmpty()) {
            for (PikeMessageDownReplyTopicMessage pikeMessageDownReplyTopicMessage : messageList) {
                if (pikeMessageDownReplyTopicMessage != null && !TextUtils.isEmpty(pikeMessageDownReplyTopicMessage.keyName)) {
                    SyncCacheTopicMessage cacheTopicMessage = new SyncCacheTopicMessage();
                    cacheTopicMessage.keyName = pikeMessageDownReplyTopicMessage.keyName;
                    cacheTopicMessage.content = pikeMessageDownReplyTopicMessage.content;
                    cacheTopicMessage.offset = pikeMessageDownReplyTopicMessage.offset;
                    saveMessageToDisk(topicDataOffsetDiskKey, cacheTopicMessage);
                }
            }

        }
    }

    // 消息落盘
    private void saveMessageToDisk(String topicDataOffsetDiskKey, SyncCacheTopicMessage cacheTopicMessage) {
        // Missing context, message, keyName or topic key means nothing is written, silently.
        if (context == null || cacheTopicMessage == null || TextUtils.isEmpty(cacheTopicMessage.keyName) || TextUtils.isEmpty(topicDataOffsetDiskKey)) {
            return;
        }
        try {
            // For example, topic key "prod/b1/t1" and keyName "k1" give "prod/b1/t1/k1", the same
            // key popDataMessage builds from bizId, topicName and keyName.
            String keyName = topicDataOffsetDiskKey + "/" + cacheTopicMessage.keyName;
            CIPStorageCenter.instance(context, dataMessageStorageName, 2)
                    .setParcelable(keyName, cacheTopicMessage);
        } catch (Exception ignored) {}
    }

    /**
     * Merges a freshly built consume ack into the cache for its bizId and topicName, then persists
     * it. Synchronized on the instance, like addPendingConsumeAck and flushPendingConsumeAck, so
     * these merges never interleave.
     */
    private synchronized void mergeConsumeAck(String bizId, RrpcConsumeNewBean rrpcConsumeNewBean) {
        // The disk load must come first; otherwise it would later overwrite this bizId's in-memory
        // map through putAll and lose this merge.
        loadConsumeAckOnce();
        Map<String, RrpcConsumeNewBean> consumeBeanMap = getOrCreateConsumeMap(bizId);
        RrpcConsumeNewBean rrpcConsumeNewBeanMem = consumeBeanMap.get(rrpcConsumeNewBean.topicName);
        if (rrpcConsumeNewBeanMem != null && rrpcConsumeNewBeanMem.offsetList != null) {
            // The new bean absorbs the cached offsets rather than the reverse. For example, cached
            // {1, 2} and new {2, 3} become {1, 2, 3} when offsetList is the HashSet built by
            // cacheConsumeAck.
            rrpcConsumeNewBean.offsetList.addAll(rrpcConsumeNewBeanMem.offsetList);
        }

        consumeBeanMap.put(rrpcConsumeNewBean.topicName, rrpcConsumeNewBean);
        // The whole merged bean is written back as JSON, replacing the earlier disk value for the
        // same bizId and topic.
        saveConsumeAck(bizId, rrpcConsumeNewBean);

    }

    /**
     * Same union-of-offsets merge as mergeConsumeAck, but into the pending map only: no disk load
     * and no disk write until flushPendingConsumeAck runs.
     */
    private synchronized void addPendingConsumeAck(String bizId, @NonNull RrpcConsumeNewBean rrpcConsumeNewBean) {
        Map<String, RrpcConsumeNewBean> consumeBeanMap = pendingConsumeAckCache.get(bizId);
        if (consumeBeanMap == null) {
            consumeBeanMap = new ConcurrentHashMap<>();
            pendingConsumeAckCache.put(bizId, consumeBeanMap);
        }
        RrpcConsumeNewBean rrpcConsumeNewBeanMem = consumeBeanMap.get(rrpcConsumeNewBean.topicName);
        if (rrpcConsumeNewBeanMem != null && rrpcConsumeNewBeanMem.offsetList != null) {
            rrpcConsumeNewBean.offsetList.addAll(rrpcConsumeNewBeanMem.offsetList);
        }

        consumeBeanMap.put(rrpcConsumeNewBean.topicName, rrpcConsumeNewBean);
    }

    /**
     * Flattens bizId, then topicName, into bizId mapped to a list of beans, skipping empty bizIds
     * and empty inner maps. Any exception yields whatever was grouped so far instead of
     * propagating.
     */
    @WorkerThread
    private Map<String, List<RrpcConsumeNewBean>> groupConsumeBeansByBiz(Map<String, Map<String, RrpcConsumeNewBean>> consumeAckCacheRef) {
        Map<String, List<RrpcConsumeNewBean>> bizIdMap = new HashMap<>();
        try {
            if (consumeAckCacheRef == null || consumeAckCacheRef.isEmpty()) {
                return bizIdMap;
            }
            for (Map.Entry<String, Map<String, RrpcConsumeNewBean>> consumeEntry : consumeAckCacheRef.entrySet()) {
                String bizId = consumeEntry.getKey();
                if (TextUtils.isEmpty(bizId)) {
                    continue;
                }
                Map<String, RrpcConsumeNewBean> consumeBeanList = consumeEntry.getValue();
                if (consumeBeanList != null && !consumeBeanList.isEmpty()) {
                    List<RrpcConsumeNewBean> rrpcConsumeNewBeans = bizIdMap.get(bizId);
                    if (rrpcConsumeNewBeans == null) {
                        rrpcConsumeNewBeans = new ArrayList<>();
                        bizIdMap.put(bizId, rrpcConsumeNewBeans);
                    }
                    // The lists hold the cached bean objects themselves, so changing a returned
                    // bean changes the cache too.
                    rrpcConsumeNewBeans.addAll(consumeBeanList.values());

                }
            }
            PikeLogger.log(logTag, "convertToUserAckMap bizIdMap:" + bizIdMap);
        } catch (Exception ignored) {}
        return bizIdMap;
    }

    // 从磁盘上获取
    private Map<String, List<TopicNetworkStatusBean>> loadTopicAckFromDisk() {
        // Rebuilds bizId to ack-status lists from the ack report store, used only when the
        // in-memory resubscribe cache is empty. Values that are not JSON strings, or that fail to
        // parse, are skipped.
        Map<String, List<TopicNetworkStatusBean>> topicAckInfo = new HashMap<>();
        try {
            if (context == null) {
                return topicAckInfo;
            }
            Map<String, ?> valueMaps = CIPStorageCenter.instance(context,
                    ackReportStorageName, 2).getAll();
            if (valueMaps == null || valueMaps.isEmpty()) {
                return topicAckInfo;
            }

            for (Map.Entry<String, ?> valueEntry : valueMaps.entrySet()) {
                // Only keys with exactly three '/' segments yield a bizId; others are skipped.
                String bizId = extractBizId(valueEntry.getKey());
                if (StringUtils.isEmpty(bizId)) {
                    continue;
                }
                Object value = valueEntry.getValue();

                if (value instanceof String) {
                    TopicNetworkStatusBean topicNetworkStatusBean = GsonUtils.fromJson((String) value, TopicNetworkStatusBean.class);
                    if (topicNetworkStatusBean == null) {
                        continue;
                    }

                    List<TopicNetworkStatusBean> topicNetworkStatusBeans = topicAckInfo.get(bizId);

                    if (topicNetworkStatusBeans == null) {
                        topicNetworkStatusBeans = new ArrayList<>();
                        topicAckInfo.put(bizId, topicNetworkStatusBeans);
                    }

                    topicNetworkStatusBeans.add(topicNetworkStatusBean);
                }

            }
        } catch (Exception ignored) {}
        PikeLogger.log(logTag, "getInnerLoginAckInfo getAllAckFromLocal from disk " + topicAckInfo);
        return topicAckInfo;
    }

    /**
     * Beta maps to "beta/", Stage to "stage/", and any other environment, including prod, maps to
     * "prod/"; the result already ends with '/'.
     */
    private static String getEnvPrefix() {
        return PikeCoreConfig.envType == PikeCoreConfig.EnvType.Beta ? "beta/" :
                PikeCoreConfig.envType == PikeCoreConfig.EnvType.Stage ? "stage/" : "prod/";
    }

    /**
     * Reads every stored consume ack into bizId, then topicName, then bean. Entries without a
     * topicName are dropped, non-string values are logged and dropped, and a storage exception
     * returns what was collected so far.
     */
    @WorkerThread
    private Map<String, Map<String, RrpcConsumeNewBean>> loadConsumeAckFromDisk() {
        Map<String, Map<String, RrpcConsumeNewBean>> result = new HashMap<>();
        try {
            if (context == null) {
                return result;
            }
            Map<String, ?> valueMaps = CIPStorageCenter.instance(context,
                    consumeAckStorageName, 2).getAll();
            if (valueMaps == null || valueMaps.isEmpty()) {
                return result;
            }

            for (Map.Entry<String, ?> valueEntry : valueMaps.entrySet()) {

                String bizId = extractBizId(valueEntry.getKey());
                if (StringUtils.isEmpty(bizId)) {
                    continue;
                }
                Object value = valueEntry.getValue();

                if (value instanceof String) {
                    RrpcConsumeNewBean consumeAckBean = GsonUtils.fromJson((String) value, RrpcConsumeNewBean.class);

                    // A bean without topicName could not be keyed into the inner map, so it is
                    // skipped.
                    if (consumeAckBean == null || consumeAckBean.topicName == null) {
                        continue;
                    }

                    Map<String, RrpcConsumeNewBean> consumeBeanMap = result.get(bizId);

                    if (consumeBeanMap == null) {
                        consumeBeanMap = new ConcurrentHashMap<>();
                        result.put(bizId, consumeBeanMap);
                    }

                    consumeBeanMap.put(consumeAckBean.topicName, consumeAckBean);
                } else {
                    PikeLogger.warn(logTag, "Value for key is not a String, key:" + bizId);
                }
            }
        } catch (Exception ignored) {}
        PikeLogger.log(logTag, "getInnerConsumeAckInfo from disk result:" + result);
        return result;
    }

    /**
     * Double-checked lazy creation; the volatile field makes the constructed instance visible to
     * other threads once assigned.
     */
    public static PikeSyncCacheManager getInstance() {
        if (instance == null) {
            synchronized (PikeSyncCacheManager.class) {
                if (instance == null) {
                    instance = new PikeSyncCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the middle segment of a three-part key, so "prod/b1/t1" gives "b1". "prod/b1/t1/k1" or
     * a bizId containing '/' splits into a different count and gives "". The first segment is not
     * compared with the current environment.
     */
    private String extractBizId(String fullString) {
        try {
            // 按 '/' 划分，取中间的 bizId
            String[] parts = fullString.split("/");

            // 检查数组长度是否正确
            if (parts.length == 3) {
                return parts[1];
            }
        } catch (Exception ignored) {}
        return "";
    }

    private TopicNetworkStatusBean createTopicStatus(String topicName, int ackOffset) {
        TopicNetworkStatusBean bean = new TopicNetworkStatusBean();
        bean.topicName = topicName;
        bean.offset = ackOffset;
        return bean;
    }

    /**
     * Returns null for an empty bizId. It is not synchronized itself: callers hold the
     * ackStatusCache lock so the check-then-put cannot race.
     */
    private Map<String, TopicNetworkStatusBean> getOrCreateAckStatusMap(@NonNull String bizId) {
        if (TextUtils.isEmpty(bizId)) {
            return null;
        }
        Map<String, TopicNetworkStatusBean> map = ackStatusCache.get(bizId);
        if (map == null) {
            // 如果不存在，则创建并放入
            map = new ConcurrentHashMap<>();
            ackStatusCache.put(bizId, map);
        }
        return map;
    }

    /**
     * Double-checked creation under the resubTopicCache lock, so concurrent callers for one bizId
     * share a single inner map.
     */
    private Map<String, TopicNetworkStatusBean> getOrCreateResubMap(@NonNull String bizId) {
        Map<String, TopicNetworkStatusBean> map = resubTopicCache.get(bizId);
        if (map == null) {
            synchronized (resubTopicCache) {
                map = resubTopicCache.get(bizId);
                if (map == null) {
                    map = new ConcurrentHashMap<>();
                    resubTopicCache.put(bizId, map);
                }
            }
        }
        return map;
    }

    /**
     * Same double-checked pattern as the resubscribe map, locking consumeAckCache; callers reach
     * it while already holding the instance lock.
     */
    private Map<String, RrpcConsumeNewBean> getOrCreateConsumeMap(@NonNull String bizId) {
        Map<String, RrpcConsumeNewBean> consumeBeanMap = consumeAckCache.get(bizId);

        if (consumeBeanMap == null) {
            synchronized (consumeAckCache) {
                consumeBeanMap = consumeAckCache.get(bizId);
                if (consumeBeanMap == null) {
                    consumeBeanMap = new ConcurrentHashMap<>();
                    consumeAckCache.put(bizId, consumeBeanMap);
                }

            }
        }
        return consumeBeanMap;
    }


    /**
     * Returns null when the key or context is missing, when nothing is stored, or when storage
     * throws.
     */
    private SyncCacheTopicMessage loadDataMessage(@NonNull String dataMessageKeyName) {
        if (TextUtils.isEmpty(dataMessageKeyName) || context == null) {
            return null;
        }
        try {
            return CIPStorageCenter.instance(context, dataMessageStorageName,
                    2).getParcelable(dataMessageKeyName, SyncCacheTopicMessage.CREATOR);
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Loads disk consume acks into memory once per process. putAll replaces whole per-bizId maps,
     * which is only harmless because every caller that fills consumeAckCache calls this first.
     */
    private synchronized void loadConsumeAckOnce(){
        if (!loaded) {
            // The flag is set before reading, so a failed or empty read is not retried.
            loaded = true;
            Map<String, Map<String, RrpcConsumeNewBean>> stringMapMap = loadConsumeAckFromDisk();
            if (stringMapMap != null && !stringMapMap.isEmpty()) {
                consumeAckCache.putAll(stringMapMap);
            }
        }
    }


    /**
     * Returns the storage result, or false when the context or key is missing or storage throws.
     */
    private boolean removeDataMessage(@NonNull String dataMessageKeyName) {
        if (context == null || TextUtils.isEmpty(dataMessageKeyName)) {
            return false;
        }
        try {
            return CIPStorageCenter.instance(context, dataMessageStorageName,
                    2).remove(dataMessageKeyName);

        } catch (Exception ignored) {}
        return false;
    }

    // 最新的ack落盘
    private void saveAckToDisk(String bizId, TopicNetworkStatusBean topicNetworkStatusBean) {
        // Stores the status as JSON under environment prefix, bizId and topicName, the same
        // three-part shape extractBizId parses when loadTopicAckFromDisk reads it back.
        String saveKey = getEnvPrefix() + bizId + "/" + topicNetworkStatusBean.topicName;
        if (context == null) {
            return ;
        }
        CIPStorageCenter.instance(context, ackReportStorageName,
                        2)
                .setString(saveKey, GsonUtils.toJson(topicNetworkStatusBean));
    }

    /**
     * Writes one bean as JSON under environment prefix, bizId and topicName, replacing any earlier
     * value, so the disk copy must already hold the full merged offset set.
     */
    private void saveConsumeAck(String bizId, RrpcConsumeNewBean rrpcConsumeNewBean) {
        if (TextUtils.isEmpty(bizId)|| rrpcConsumeNewBean == null || context == null) {
            return;
        }
        String saveKey = getEnvPrefix() + bizId + "/" + rrpcConsumeNewBean.topicName;
        PikeLogger.log(logTag, "saveConsumeAckToDisk key:" + saveKey + ",topicName:" + rrpcConsumeNewBean.topicName + ", offset:" + rrpcConsumeNewBean.offsetList);
        CIPStorageCenter.instance(context, consumeAckStorageName,
                        2)
                .setString(saveKey, GsonUtils.toJson(rrpcConsumeNewBean));
    }

    /**
     * Persists a downstream reply. Returns true only after the topic offset was advanced on disk.
     * Returns false on the main thread, when disabled or given incomplete input, when the offset
     * is not newer or fails to write, and on any exception.
     */
    @WorkerThread
    public boolean saveDownReply(@NonNull RrpcMessageDownReplyNewBean pike, boolean isNeedAck, int maxOffset) {
        try {
            if (!enabled || context == null || pike == null || TextUtils.isEmpty(pike.topicName) || TextUtils.isEmpty(pike.bizId)) {
                return false;
            }
            // Disk writes are refused on the main looper, and the reply is reported as not saved.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return false;
            }

            // Both the offset key and the message key prefix; popDataMessage and
            // getTopicDataOffset rebuild the same string.
            String topicDataOffsetDiskKey = getEnvPrefix() + pike.bizId + "/" + pike.topicName;
            // 优先数据回执，在保证offset更新成功之后，再进行数据更新
            Pair<Boolean, Integer> result = saveTopicDataOffset(topicDataOffsetDiskKey, pike.ackOffset);

            // result.second carries -102, -103 or -104 from saveTopicDataOffset and is both logged
            // and passed to the monitor report.
            if (!result.first) {
                PikeLogger.log(logTag, "saveTopicDataOffsetToDisk failed:" + topicDataOffsetDiskKey +", failedCode:" + result.second + "ackOffset:" + pike.ackOffset + ",topicMaxOffsetDisk:" + maxOffset);
                PikeMonitorUtils.reportSyncAck(result.second, 104, pike.bizId, pike.topicName, "" + pike.ackOffset, isNeedAck ? 1 : 0,
                        "ackOffset:" + pike.ackOffset + ",topicMaxOffsetDisk:" + maxOffset + ",failedType:" + result.second, true, true
                        , NVLinker.isAppBackground(), true, PikeCoreConfig.ackMonitorFlag, 0, 0);

                return false;
            }

            // Memory only; the ack status updated here reaches callers through getAckTopics and is
            // not written to disk.
            updateAckOffset(pike.bizId, pike.topicName, pike.ackOffset);

            // Message bodies are stored only when isNeedAck is true; otherwise only the offset and
            // ack status advance.
            if (isNeedAck) {
                saveMessageList(topicDataOffsetDiskKey, pike.messageList);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 如果存储成功，result.first==true,否则为false, result.second 为失败码（成功或未启用时为0）
     */
    public Pair<Boolean,Integer> saveTopicDataOffset(@NonNull String topicDataOffsetDiskKey, int ackOffset) {
        // Disabled or missing input gives (false, 0), so a code of 0 alone does not mean success.
        if (!enabled || context == null || TextUtils.isEmpty(topicDataOffsetDiskKey)) {
            return new Pair<>(false, 0);
        }
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, dataOffsetStorageName, 2);
        long topicDataOffsetDisk = cipStorageCenter.getInteger(topicDataOffsetDiskKey, 0);
        PikeLogger.log(logTag, "saveTopicDataOffsetToDisk key:" + topicDataOffsetDiskKey + ", offset:" + ackOffset + ", diskTopicDataOffset:" + topicDataOffsetDisk);
        // Only strictly increasing offsets are written. With 5 on disk, ack 5 gives (false, -103),
        // ack 4 gives (false, -102), and ack 6 writes 6, then yields (true, 0) or (false, -104) if
        // the write fails.
        if (topicDataOffsetDisk >= ackOffset) {
            return new Pair<>(false, topicDataOffsetDisk == ackOffset? -103 : -102);
        }

        boolean success = cipStorageCenter.setInteger(topicDataOffsetDiskKey, ackOffset);
        return new Pair<>(success, success ? 0 : -104);
    }

    /**
     * Moves acks queued during a user switch into the main cache and disk. Returns early when the
     * pending map is empty, and the disk load runs before any merge.
     */
    public synchronized void flushPendingConsumeAck() {
        if (!enabled || pendingConsumeAckCache.isEmpty()) {
            return;
        }
        loadConsumeAckOnce();
        Iterator<Map.Entry<String, Map<String, RrpcConsumeNewBean>>> iterator = pendingConsumeAckCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, RrpcConsumeNewBean>> pendingEntry = iterator.next();
            Map<String, RrpcConsumeNewBean> pendingMap = pendingEntry.getValue();
            String bizId = pendingEntry.getKey();
            if (pendingMap == null || pendingMap.isEmpty()) {
                // bizIds whose pending map is null or empty are simply dropped.
                iterator.remove();
                continue;
            }

            try {
                Map<String, RrpcConsumeNewBean> consumeBeanMap = getOrCreateConsumeMap(bizId);
                for (Map.Entry<String, RrpcConsumeNewBean> topicEntry : pendingMap.entrySet()) {
                    String topicName = topicEntry.getKey();
                    RrpcConsumeNewBean pendingConsumeBean = topicEntry.getValue();

                    RrpcConsumeNewBean consumeMem = consumeBeanMap.get(topicName);
                    // Unlike mergeConsumeAck, this adds the pending offsets into the existing
                    // cached bean. The pending bean replaces it only when either offset list is
                    // null or nothing is cached.
                    if (consumeMem != null && consumeMem.offsetList != null && pendingConsumeBean.offsetList != null) {
                        consumeMem.offsetList.addAll(pendingConsumeBean.offsetList);
                    } else {
                        consumeBeanMap.put(topicName, pendingConsumeBean);
                    }

                    RrpcConsumeNewBean rrpcConsumeNewBean = consumeBeanMap.get(topicName);
                    // Each topic is persisted right after merging, so disk and memory agree topic
                    // by topic.
                    saveConsumeAck(bizId, rrpcConsumeNewBean);
                }
                // The bizId leaves the pending map only after all its topics are merged. If
                // anything throws, the entry stays and the next flush repeats it; union merging
                // keeps repeated offsets from duplicating when the list is a set.
                iterator.remove();

            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Overwrites the in-memory offset for a bizId and topic unconditionally, even with a smaller
     * value, creating the status on first use. Nothing is written to disk.
     */
    public void updateAckOffset(String bizId, String topicName, int ackOffset) {
        if (!enabled) {
            return;
        }
        try {
            if (TextUtils.isEmpty(bizId) || TextUtils.isEmpty(topicName)) {
                return;
            }
            // The lock covers both the map lookup or creation and the field writes, so
            // getAckTopics, which takes the same lock, never sees a half-created entry.
            synchronized (ackStatusCache) {
                Map<String, TopicNetworkStatusBean> ackBeanMap = getOrCreateAckStatusMap(bizId);
                if (ackBeanMap != null) {
                    TopicNetworkStatusBean status = ackBeanMap.get(topicName);
                    if (status == null) {
                        status = new TopicNetworkStatusBean();
                        ackBeanMap.put(topicName, status);
                    }
                    status.offset = ackOffset;
                    status.topicName = topicName;
                }
            }
        } catch (Exception ignored) {}

    }

    /**
     * Applies a server sync reply to the in-memory ack status only.
     */
    public void handleSyncReply(SyncReplyNewBean syncReplyNewBean) {
        if (!enabled) {
            return;
        }
        try {
            if (syncReplyNewBean == null || TextUtils.isEmpty(syncReplyNewBean.bizId) || TextUtils.isEmpty(syncReplyNewBean.topicName)) {
                return;
            }
            int opType = syncReplyNewBean.opType;
            // opType 0 records the reply's offset and opType 1 forgets the topic; any other value
            // is ignored.
            if (opType == 0) {
                updateAckOffset(syncReplyNewBean.bizId, syncReplyNewBean.topicName, syncReplyNewBean.offset);
            } else if (opType == 1){
                synchronized (ackStatusCache) {
                    Map<String, TopicNetworkStatusBean> ackBeanMap = getOrCreateAckStatusMap(syncReplyNewBean.bizId);
                    if (ackBeanMap != null) {
                        ackBeanMap.remove(syncReplyNewBean.topicName);
                    }
                }
            }

        } catch (Throwable ignored) {}
    }

    /**
     * Empties the in-memory consume acks and the consume ack store. loaded stays true, so nothing
     * is reloaded, and acks still pending are kept for a later flush.
     */
    public  void clearConsumeAck() {
        try {
            if (!enabled) {
                return;
            }
            if (consumeAckCache != null) {
                consumeAckCache.clear();
            }
            if (context == null) {
                return;
            }
            CIPStorageCenter.instance(context, consumeAckStorageName,
                            2)
                    .clearByDefaultConfig();
        } catch (Exception ignored) {}
    }

    /**
     * All consume acks across every bizId in one list. Runs the one-time disk load first, hence
     * the worker-thread annotation.
     */
    @WorkerThread
    public List<RrpcConsumeNewBean> getConsumeAckList() {
        if (!enabled) {
            return new ArrayList<>();
        }
        loadConsumeAckOnce();
        Map<String, List<RrpcConsumeNewBean>> bizIdMap = groupConsumeBeansByBiz(consumeAckCache);
        List<RrpcConsumeNewBean> resultList = new ArrayList<>();
        if (bizIdMap == null || bizIdMap.isEmpty()) {
            return resultList;
        }
        for (List<RrpcConsumeNewBean> consumeList : bizIdMap.values()) {
            resultList.addAll(consumeList);
        }
        return resultList;
    }

    /**
     * Returns bizId to ack-status lists from the resubscribe cache when it holds any bizId, and
     * otherwise from disk. A cache holding only empty inner maps returns an empty result without
     * consulting disk.
     */
    public Map<String, List<TopicNetworkStatusBean>> getResubTopics() {
        Map<String, List<TopicNetworkStatusBean>> topicAckInfo = new HashMap<>();
        if (!enabled) {
            return topicAckInfo;
        }
        if (!resubTopicCache.isEmpty()) {
            try {
                // Iterates over a shallow copy of the outer map, so concurrent inserts of new
                // bizIds do not affect this pass.
                Map<String, Map<String, TopicNetworkStatusBean>> resubTopicRef = new HashMap<>(resubTopicCache);
                for (Map.Entry<String, Map<String, TopicNetworkStatusBean>> entry : resubTopicRef.entrySet()) {
                    String bizId = entry.getKey();
                    Map<String, TopicNetworkStatusBean> ackInfoMap = entry.getValue();

                    if (ackInfoMap != null && !ackInfoMap.isEmpty()) {
                        List<TopicNetworkStatusBean> topicList = new ArrayList<>(ackInfoMap.values());
                        topicAckInfo.put(bizId, topicList);
                    }
                }
            }catch (Exception ignored) {}
            PikeLogger.log(logTag, "getInnerLoginAckInfo resubTopics from cache " + topicAckInfo);
            // Memory, once populated by saveAckInfo in this process, is preferred; the disk
            // fallback below serves the case where nothing was recorded since start.
            return topicAckInfo;
        }

        // 内存中获取不到，尝试从磁盘上获取
        return loadTopicAckFromDisk();
    }

    /**
     * Memory only, with no disk fallback. The lists are new, built under the same lock writers
     * use, but they contain the cached status objects themselves.
     */
    public Map<String, List<TopicNetworkStatusBean>> getAckTopics() {
        Map<String, List<TopicNetworkStatusBean>> topicAckInfo = new HashMap<>();
        if (!enabled) {
            return topicAckInfo;
        }
        synchronized (ackStatusCache) {
            if (!ackStatusCache.isEmpty()) {
                for (Map.Entry<String, Map<String, TopicNetworkStatusBean>> entry : ackStatusCache.entrySet()) {
                        String bizId = entry.getKey();
                        Map<String, TopicNetworkStatusBean> ackInfoMap = entry.getValue();

                        if (!TextUtils.isEmpty(bizId) && ackInfoMap != null && !ackInfoMap.isEmpty()) {
                            List<TopicNetworkStatusBean> topicList = new ArrayList<>(ackInfoMap.values());
                            topicAckInfo.put(bizId, topicList);
                        }
                    }
            }
        }

        return topicAckInfo;
    }

    /**
     * Same grouping as getConsumeAckList without flattening; the disk load runs first.
     */
    public Map<String, List<RrpcConsumeNewBean>> getConsumeAckMap() {
        if (!enabled) {
            return new HashMap<>();
        }
        loadConsumeAckOnce();
        return groupConsumeBeansByBiz(consumeAckCache);
    }

    /**
     * Reads a stored message and deletes it, so a second call with the same ids returns null. A
     * failed delete is ignored, and the message is still returned.
     */
    public SyncCacheTopicMessage popDataMessage(@NonNull String bizId, @NonNull String topicName, @NonNull String keyName) {
        if (!enabled || context == null || TextUtils.isEmpty(bizId) || TextUtils.isEmpty(topicName) || TextUtils.isEmpty(keyName)) {
            return null;
        }
        String dataMessageKeyName = getEnvPrefix() + bizId + "/" + topicName + "/" + keyName;
        SyncCacheTopicMessage cacheTopicMessage = loadDataMessage(dataMessageKeyName);
        if (cacheTopicMessage == null) {
            return null;
        }
        removeDataMessage(dataMessageKeyName);
        return cacheTopicMessage;
    }

    /**
     * Returns 0 when disabled, when input is missing, when no offset is stored, or when storage
     * throws, which makes a first sync start from 0.
     */
    public int getTopicDataOffset(String bizId, String topicName) {
        if (!enabled || context == null || TextUtils.isEmpty(bizId) || TextUtils.isEmpty(topicName)) {
            return 0;
        }
        try {
            String topicDataOffsetDiskKey = getEnvPrefix() + bizId + "/" + topicName;
            CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, dataOffsetStorageName, 2);
            return cipStorageCenter.getInteger(topicDataOffsetDiskKey, 0);
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Only the first call that yields a non-null application context enables the manager. Later
     * calls are ignored, and a null result leaves it disabled so that a later call can retry.
     */
    public void init(Context context) {
        if (context != null && !enabled) {
            this.context = context.getApplicationContext();
            if (this.context == null) {
                return;
            }
            enabled = true;
        }
    }

    /**
     * Records the offsets of an outgoing consume ack, taken from the session's send bean. Other
     * send bean types are ignored.
     */
    public void cacheConsumeAck(PikeSession pikeSession, boolean isSwitchUserFlushQueue) {
        if (!enabled) {
            return;
        }
        if (pikeSession == null || pikeSession.sendBean == null) {
            return;
        }
        try {
            if (pikeSession.sendBean instanceof RrpcMessageUpSendNewBean) {
                RrpcConsumeNewBean rrpcConsumeNewBean = new RrpcConsumeNewBean();
                RrpcMessageUpSendNewBean rrpcMessageUpSendNewBean = (RrpcMessageUpSendNewBean) pikeSession.sendBean;
                String bizId = rrpcMessageUpSendNewBean.bizId;
                if (TextUtils.isEmpty(rrpcMessageUpSendNewBean.topicName) || TextUtils.isEmpty(bizId)) {
                    return;
                }
                if (rrpcConsumeNewBean.offsetList == null) {
                    // A fresh HashSet, so duplicate offsets from the send bean collapse and later
                    // merges form a set union.
                    rrpcConsumeNewBean.offsetList = new HashSet<>();
                }
                if (rrpcMessageUpSendNewBean.offset != null) {
                    rrpcConsumeNewBean.offsetList.addAll(rrpcMessageUpSendNewBean.offset);
                }
                rrpcConsumeNewBean.topicName  = rrpcMessageUpSendNewBean.topicName;
                rrpcConsumeNewBean.bizId  = bizId;
                // During a user switch the ack goes to the pending map only and reaches disk when
                // flushPendingConsumeAck runs; otherwise it is merged and persisted at once.
                if (isSwitchUserFlushQueue) {
                    addPendingConsumeAck(bizId, rrpcConsumeNewBean);
                    return;
                }

                mergeConsumeAck(bizId, rrpcConsumeNewBean);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Empties the resubscribe cache and the ack report store. The in-memory ack status used by
     * getAckTopics is left intact.
     */
    public void clearAckReport() {
        try {
            if (!enabled) {
                return;
            }
            resubTopicCache.clear();
            if (context == null) {
                return;
            }
            CIPStorageCenter.instance(context, ackReportStorageName,
                            2)
                    .clearByDefaultConfig();
        } catch (Exception ignored) {}
    }

    /**
     * Records the latest ack offset for a topic in memory and on disk, replacing any earlier one.
     * The disk write lets getResubTopics recover the value when memory is empty.
     */
    public void saveAckInfo(String bizId, String topicName, int ackOffset) {
        if (!enabled) {
            return;
        }
        try {
            PikeLogger.log(logTag, "saveAckInfo bizId:" + bizId + ",topicName:" + topicName + ",ackOffset:" + ackOffset);
            TopicNetworkStatusBean topicBean = createTopicStatus(topicName, ackOffset);
            // The bizId is not checked here; an empty one becomes a map key and produces a disk
            // key that extractBizId cannot parse back.
            getOrCreateResubMap(bizId).put(topicName, topicBean);

            // 保证最新状态落盘
            saveAckToDisk(bizId, topicBean);
        } catch (Exception ignored) {
        }
    }

}
