/*
 * Started, unbindable service that owns two players: a queue that plays sounds in turn by
 * priority, and an instant player that replaces whatever it is playing. The action code in each
 * start intent routes it to one manager's play or abort method. Both managers are created in
 * onCreate, before any onStartCommand, and released in onDestroy.
 */
package com.sankuai.saas.foundation.audio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.android.IntentUtils;

public class AudioPlayerService extends Service {

    QueuePlayerManager queuePlayerManager;
    InstantPlayerManager instantPlayerManager;

    @Override
    public void onCreate() {
        super.onCreate();
        queuePlayerManager = new QueuePlayerManager(this);
        queuePlayerManager.onCreate();
        instantPlayerManager = new InstantPlayerManager();
        instantPlayerManager.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queuePlayerManager != null) {
            queuePlayerManager.onDestroy();
        }
        if (instantPlayerManager != null) {
            instantPlayerManager.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 加入队列播放，2 中止队列播放，3 立即播放，4 中止立即播放
        int action = IntentUtils.getIntExtraSafe(intent, "Key_Action", 1);
        // A missing action extra defaults to 1, which queues the sound.
        if (action == 1) {
            queuePlayerManager.onPlay(intent);
        } else if (action == 2) {
            queuePlayerManager.onAbort(intent);
        } else if (action == 3) {
            instantPlayerManager.onPlay(intent);
        } else if (action == 4) {
            instantPlayerManager.onAbort(intent);
        } else {
            // Unknown codes throw only when SaContext.isBeta() is true; otherwise they are
            // ignored.
            if (SaContext.isBeta()) {
                throw new IllegalStateException("不支持的播放动作: " + action);
            }
        }
        // When the system restarts the sticky service, the new managers start empty, and queued
        // sounds are not restored.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
