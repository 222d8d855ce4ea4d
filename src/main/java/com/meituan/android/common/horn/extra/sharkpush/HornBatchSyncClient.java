/*
 * Fans one Pike sync callback out to a keyed group of HornSyncClient objects, handing each event
 * to PikeSyncWorker before looping over the group. The resync flag fixed at construction picks the
 * path. A normal batch forwards results, failures and successes to every client. A resync batch
 * forwards only results, through onResyncResult, and drops failures and successes. The optional
 * finish callback fires once after results or failures have been forwarded, but not after
 * onSuccess.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.PikeSyncCallback;

import java.util.Map;

class HornBatchSyncClient implements PikeSyncCallback {

    private final Map<String, HornSyncClient> syncClients;
    private FinishCallback finishCallback;
    /**
     * Never changes after construction; the two shorter constructors leave it false, so they build
     * a normal sync batch.
     */
    private boolean resync;

    public HornBatchSyncClient(@NonNull Map<String, HornSyncClient> clients) {
        this(clients, null);
    }

    public HornBatchSyncClient(@NonNull Map<String, HornSyncClient> clients, FinishCallback finishCallback) {
        this(clients, false, finishCallback);
    }

    public HornBatchSyncClient(@NonNull Map<String, HornSyncClient> clients, boolean resync, FinishCallback finishCallback) {
        this.syncClients = clients;
        this.resync = resync;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onSyncResult(final Map<String, Boolean> value) {
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (resync) {
                    for (HornSyncClient syncClient : syncClients.values()) {
                        syncClient.onResyncResult(value);
                    }
                } else {
                    for (HornSyncClient syncClient : syncClients.values()) {
                        syncClient.onSyncResult(value);
                    }
                }
                // Runs only after every client has been handed the event, so onFinish sees the
                // whole batch processed; the null check covers the one-argument constructor, which
                // passes no callback.
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    @Override
    public void onFailed(final int code, final String message) {
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (!resync) {
                    for (HornSyncClient syncClient : syncClients.values()) {
                        syncClient.onFailed(code, message);
                    }
                }

                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    @Override
    public void onSuccess(final String status) {
        PikeSyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                // Resync batches skip success entirely and never call onFinish from here, so
                // completion relies on onSyncResult or onFailed.
                if (!resync) {
                    for (HornSyncClient syncClient : syncClients.values()) {
                        syncClient.onSuccess(status);
                    }
                }
            }
        });
    }

    interface FinishCallback {
        void onFinish();
    }
}
