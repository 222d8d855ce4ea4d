/*
 * Tracks one config key over a Pike sync channel and turns Pike events into ISyncCallback calls.
 * Pushed messages arrive in onMessageReceived, which drops a repeat of the last message id,
 * records the id and passes the version parsed from the payload to the callback. cancel later
 * acknowledges that last id through the sync service. Sync and resync results are looked up by
 * this key and, like failures, handled on PikeSyncWorker. The callback then learns either that
 * nothing new exists or, on failure, a reason string.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.PikeSyncCallback;
import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.sync.ISyncCallback;
import com.meituan.android.common.horn.extra.sync.ISyncClient;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;

import java.util.Map;

import org.json.JSONException;

public class HornSyncClient implements ISyncClient, PikeSyncCallback {

    private final PikeSyncService syncService;
    private final String key;
    private final ISyncCallback callback;
    /**
     * Id of the most recent pushed message; it stays null until the first message, so cancel sends
     * no acknowledgement before then.
     */
    private String lastMessageId;

    public HornSyncClient(@NonNull String key, @NonNull ISyncCallback callback, @NonNull PikeSyncService syncService) {
        this.key = key;
        this.callback = callback;
        this.syncService = syncService;
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and the acknowledgement use the same id.
        String messageId = lastMessageId;
        if (messageId != null) {
            Inner.log(new TraceLog(TraceLogNode.PIKE_ACK_MSG).setType(key).addExtra("id", messageId).toString());
            syncService.replyRrpc(messageId);
        }
    }

    void onResyncResult(final Map<String, Boolean> value) {
        // Checked before handing off, so while the callback reports sync as disabled a resync
        // result is dropped without logging.
        if (callback.isSyncEnabled()) {
            PikeSyncWorker.execute(new Runnable() {
                @Override
                public void run() {
                    Boolean result = value.get(key);
                    Inner.log(new TraceLog(TraceLogNode.PIKE_MSG_NOTIFY_FROM_RESYNC).setType(key).addExtra("value", result).toString());
                    // False means the server holds nothing new, so the stored config is checked; true (new
                    // messages, which come as pushes) or a missing key does nothing.
                    if (result != null && !result) {
                        callback.onSyncFinished();
                    }
                }
            });
        }
    }

    public void onMessageReceived(PikeRecvMessage message) throws JSONException {
        // The channel value is used as the message id, both for duplicate detection and for the
        // later acknowledgement in cancel.
        String messageId = message.getChannel();
        // 忽略重复消息
        if (TextUtils.equals(lastMessageId, messageId)) {
            return;
        }

        // Only the latest id is kept, so ids A, B, A process the second A again.
        lastMessageId = messageId;

        String content = new String(message.getPayload());
        Inner.log(new TraceLog(TraceLogNode.PIKE_RECEIVE_MSG).setType(key).addExtra("message", content).toString());

        // The id is already recorded here, so if SyncVersion throws JSONException that message is
        // still treated as seen and its repeat is ignored.
        SyncVersion version = new SyncVersion(content, callback.uuid());
        callback.onVersionReceived(version.getVersion());
    }

    @Override
    public void onSyncResult(final Map<String, Boolean> value) {
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                Boolean result = value.get(key);
                Inner.log(new TraceLog(TraceLogNode.PIKE_MSG_NOTIFY).setType(key).addExtra("value", result).toString());
                // Null means the key is absent from the result and is reported as an error. True
                // waits for the pushed messages.
                if (result == null) {
                    callback.onConfigReceived("value=null");
                } else if (!result) {
                    callback.onSyncFinished();
                }
            }
        });
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onFailed(final int code, final String message) {
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                Inner.log(new TraceLog(TraceLogNode.PIKE_SYNC_FAILED).setType(key).addExtra("code", code).addExtra("reason", message).toString());
                // The failure reaches the callback as a reason string, e.g. code 500 with message
                // timeout gives sync_failed_code=500,msg=timeout.
                callback.onConfigReceived("sync_failed_code=" + code + ",msg=" + message);
            }
        });
    }

    @Override
    public void onSuccess(String status) {
        // Success only writes a trace log; the callback is not told.
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                Inner.log(new TraceLog(TraceLogNode.PIKE_SYNC_SUCCESS).setType(key).toString());
            }
        });
    }
}
