/*
 * Keeps config keys in sync over one Pike client. start() builds and starts the client, then syncs
 * every key queued by createSyncClient in a single batch; keys created after that start syncing
 * right away. Incoming messages are routed by group, either to the HornSyncClient registered for
 * that key or, for the clean-cache group, parsed into per-key versions for the listener.
 * pendingClients also marks initialization: it is non-null until the client exists and null
 * afterwards, and it is swapped under this object's lock. setListener must be called before start.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.message.MessageReceiver;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.message.PikeRrpcMessage;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.sync.ISyncCallback;
import com.meituan.android.common.horn.extra.sync.ISyncClient;
import com.meituan.android.common.horn.extra.sync.ISyncService;
import com.meituan.android.common.horn.extra.sync.ISyncServiceListener;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PikeSyncService implements MessageReceiver, ISyncService {

    /**
     * Read only inside start(), so it must be set before start() to register the switch callbacks.
     */
    public boolean reSyncEnabled = false;
    private PikeClient pikeClient;
    /**
     * Passed to PikeConfig as the Pike client's executor.
     */
    ExecutorService executor = Jarvis.newSingleThreadExecutor("horn-pike");
    /**
     * Live clients keyed by their final key (with ".test" added in debug); dispatchMessage looks
     * up each message group here.
     */
    private final ConcurrentHashMap<String, HornSyncClient> clientMap = new ConcurrentHashMap<>();
    @GuardedBy("this")
    private volatile List<HornSyncClient> pendingClients = new LinkedList<>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * True while a batch sync runs; the batch's finish callback clears it, and syncAllClients
     * skips while it is set.
     */
    private final AtomicBoolean batchRunning = new AtomicBoolean(false);
    private static final String CLEAN_CACHE_KEY = "cleanCache";
    private static volatile PikeSyncService instance;

    private ISyncServiceListener listener;

    @VisibleForTesting
    PikeSyncService() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create a
     * single instance.
     */
    public static PikeSyncService getInstance() {
        if (instance == null) {
            synchronized (PikeSyncService.class) {
                if (instance == null) {
                    instance = new PikeSyncService();
                }
            }
        }
        return instance;
    }

    private void dispatchMessage(@NonNull PikeRecvMessage message) throws JSONException {
        // The reply sits in finally, so a malformed clean-cache payload is still acknowledged
        // before the JSONException reaches onMessagesReceived.
        if (CLEAN_CACHE_KEY.equals(message.getGroup())) {
            try {
                handleCleanCache(message);
            } finally {
                // 不论结果，回复rrpc消息
                replyRrpc(message.getChannel());
            }
        } else {
            // A reply is sent here only when no client is registered for the group; otherwise the
            // message goes to that client.
            HornSyncClient client = clientMap.get(message.getGroup());
            if (client != null) {
                client.onMessageReceived(message);
            } else {
                // 不论结果，回复rrpc消息
                replyRrpc(message.getChannel());
            }
        }
    }

    /**
     * Expects {"cleanCache":[{"key":...,"version":...},...]} and keeps the highest version for
     * each key. For example, entries a:3, a:5, b:1 lead to onCleanCache(a,5) and
     * onCleanCache(b,1). A missing field throws before the listener is called for any key.
     */
    private void handleCleanCache(PikeRecvMessage message) throws JSONException {
        String jsonString = new String(message.getPayload());
        System.out.println("Horn-pike: onConfigCleanMsg: " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray(CLEAN_CACHE_KEY);
        Map<String, Long> result = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            jsonObject = jsonArray.getJSONObject(i);
            String key = jsonObject.getString("key");
            long version = jsonObject.getLong("version");
            Long old = result.get(key);
            if (old == null || old < version) {
                result.put(key, version);
            }
        }
        for (String key : result.keySet()) {
            long version = result.get(key);
            listener.onCleanCache(key, version);
        }
    }

    private void reportCleanSync(String msg, long start) {
        // Process.getStartElapsedRealtime needs API 24, so nothing is reported on older devices.
        // startCost is the time since the process started, and syncCost is the time since the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long startCost = SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime();
            long syncCost = SystemClock.elapsedRealtime() - start;
            Map<String, Object> opt = new HashMap<>();
            opt.put("msg", msg);
            opt.put("startCost", startCost);
            opt.put("syncConst", syncCost);
            Babel.log(new Log.Builder("")
                    .generalChannelStatus(true)
                    .tag("horn-pike-config-clean-sync")
                    .optional(opt)
                    .build());

            Inner.log(new TraceLog(TraceLogNode.PIKE_CLEAN_SYNC_COMPLETE)
                    .addExtra("msg", msg)
                    .addExtra("startCost", startCost)
                    .addExtra("syncConst", syncCost)
                    .toString());
        }
    }

    private void initPikeClient(@NonNull Context context) {
        // Fails before any Pike client is built, so setListener has to come first.
        if (listener == null) {
            throw new IllegalStateException("Horn not init");
        }

        pikeClient = PikeClient.newClient(context, new PikeConfig.Builder()
                .setExecutorService2(executor)
                .setBzId2("horn_push")
                .build());
        pikeClient.setMessageReceiver(this);
        pikeClient.start();
        // The listener hears onInitialized before the queued clients are synced.
        listener.onInitialized();

        List<HornSyncClient> pendings;
        // The swap to null happens under the same lock createSyncClient uses. A concurrent client
        // is therefore either already in the list that gets drained, or sees null and starts its
        // own sync.
        synchronized (this) {
            if (pendingClients != null && !pendingClients.isEmpty()) {
                pendings = pendingClients;
            } else {
                pendings = null;
            }

            // mark pike client have inited
            pendingClients = null;
        }

        // 立即同步所有需要同步的配置
        if (pendings != null) {
            batchSync(pendings);
        }
    }

    private void batchSync(@NonNull List<HornSyncClient> pendings) {
        // Removes duplicate keys (a later client with the same key replaces an earlier one), so
        // one beginSync call covers every queued key.
        Map<String, HornSyncClient> clients = new HashMap<>();
        for (HornSyncClient client : pendings) {
            clients.put(client.getKey(), client);
        }
        batchRunning.set(true);
        pikeClient.beginSync(new ArrayList<>(clients.keySet()), new HornBatchSyncClient(clients, false, new HornBatchSyncClient.FinishCallback() {
            @Override
            public void onFinish() {
                batchRunning.set(false);
            }
        }));
    }

    @Override
    public void onMessagesReceived(List<PikeRecvMessage> list) {
        // Each message is handled on its own, so a parse failure in one message does not stop the
        // rest.
        for (PikeRecvMessage message : list) {
            try {
                dispatchMessage(message);
            } catch (Throwable e) {
                // 这里主要是为了捕获解析错误
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start(@NonNull Context context) {
        // Only the first call initializes. Later calls do nothing, even if the first one threw.
        if (started.compareAndSet(false, true)) {
            initPikeClient(context);
            if (reSyncEnabled) {
                PikeReSyncManager.registerSwitchCallbacks(context);
            }
        }
    }

    @Override
    @NonNull
    public ISyncClient createSyncClient(@NonNull String key, @NonNull ISyncCallback callback, boolean isDebug) {
        if (isDebug) {
            // For example, key "foo" becomes "foo.test", and messages must carry that group to
            // reach this client.
            key += ".test";
        }

        Inner.log(new TraceLog(TraceLogNode.PIKE_START_CONFIG_SYNC).setType(key).toString());
        HornSyncClient pikeClient = new HornSyncClient(key, callback, this);
        clientMap.put(key, pikeClient);
        // A fast path without the lock. When the list is seen, it is checked again under the lock,
        // because initPikeClient may set it to null between the read and the lock.
        if (pendingClients == null) {
            this.pikeClient.beginSync(key, pikeClient);
        } else {
            synchronized (this) {
                // 这里需要再次判断
                if (pendingClients != null) {
                    pendingClients.add(pikeClient);
                } else {
                    this.pikeClient.beginSync(key, pikeClient);
                }
            }
        }
        return pikeClient;
    }

    @Override
    public void requestCleanCache() {
        final long start = SystemClock.elapsedRealtime();
        // Success and failure are reported the same way, with the elapsed time since this call.
        // This needs pikeClient, so it only works after start().
        pikeClient.beginSync(CLEAN_CACHE_KEY, new CommonCallback() {
            @Override
            public void onFailed(int i, String s) {
                reportCleanSync(s, start);
            }

            @Override
            public void onSuccess(String s) {
                reportCleanSync(s, start);
            }
        });
    }

    void replyRrpc(@NonNull String channelId) {
        // Acknowledges the message on its channel with a fixed payload.
        PikeRrpcMessage rrpcMessage = new PikeRrpcMessage(channelId);
        rrpcMessage.setPayload("reply rrpc message!".getBytes());
        pikeClient.sendRrpcMessage(rrpcMessage);
    }

    void syncAllClients() {
        // Nothing is registered, so there is nothing to sync and the flag stays untouched.
        if (clientMap.isEmpty()) {
            return;
        }
        // 如果当前有正在同步则放弃本次同步
        if (batchRunning.getAndSet(true)) {
            return;
        }
        // batchRunning is already true here, so concurrent callers have returned before reaching
        // this point.
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                // 这里使用快照而非直接传入，防止成员变量被替换
                Map<String, HornSyncClient> clients = new HashMap<>(clientMap);
                pikeClient.beginSync(new ArrayList<>(clients.keySet()), new HornBatchSyncClient(clients, true, new HornBatchSyncClient.FinishCallback() {
                    @Override
                    public void onFinish() {
                        batchRunning.set(false);
                    }
                }));
            }
        });
    }

    @Override
    public void setReSyncEnabled(boolean enabled) {
        this.reSyncEnabled = enabled;
    }

    @Override
    public void setListener(@NonNull ISyncServiceListener listener) {
        this.listener = listener;
    }
}
