/*
 * Runs every player call on one background thread instead of the caller's thread. The constructor
 * first queues native-library loading and SDK initialisation. Because the executor is
 * single-threaded, every later call waits behind that step and runs in the order it was submitted.
 * Calls that return a value report only whether they were queued, not the engine's result.
 * release() is queued last and then has the executor shut down on the main thread.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.jarvis.JarvisThreadPriority;
import com.sankuai.meituan.mtlive.core.LiveConstants;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

class PlayerAsyncProxy extends BasePlayerProxy {

    private static final String TAG12 = "StreamLakeVodPlayer";
    /**
     * Volatile because the field is written on the main thread in shutdownExecutor and read on the
     * worker and caller threads.
     */
    private volatile ExecutorService executor;

    /**
     * initStart is taken before queuing, so init_duration_all also counts the time the task waited
     * for the thread. init_duration covers only the work itself. For example, a 40 ms wait and 100
     * ms of init give 140 and 100.
     */
    public PlayerAsyncProxy(final Context context, String tag, StreamLakeVodPlayer vodPlayer) {
        super(context, tag, vodPlayer);
        Log.i(TAG12, "PlayerAsyncProxy: ");
        final long initStart = System.currentTimeMillis();
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                logAndUpload("PlayerAsyncProxy", "async_ks_loadallso_start = " + System.currentTimeMillis());
                // The result is only logged. SDK init below runs even when loading returns false.
                boolean ret = MTVodPlayerEngineSelector.getInstance().loadLibraries(LiveConstants.TYPE_KS); // TYPE_KS selects the KS engine's libraries
                logAndUpload("PlayerAsyncProxy", "async_ks_loadallso_end= " + System.currentTimeMillis() + " -- result = " + ret);
                logAndUpload("PlayerAsyncProxy", "async_ks_globle_init_start = " + System.currentTimeMillis());
                //先初始化SDK
                StreamLakeVodEngine.ksInit(context);
                logAndUpload("PlayerAsyncProxy", "async_ks_globle_init_end = " + System.currentTimeMillis());
                final long endTime = System.currentTimeMillis();
                // The init timings are reported against this proxy's vodPlayer.
                MTVodReportHandlerUtils.reportLogWithExtras(PlayerAsyncProxy.this.vodPlayer, "MTVOD_KS_REGISTER_LISENCE_ANDROID", new HashMap<String, Object>() {{
                    put("start_time", startTime);
                    put("end_time", endTime);
                    put("init_duration", endTime - startTime);
                    put("init_duration_all", endTime - initStart);
                    put("isAsync", 1);
                }});
            }
        });
    }

    /**
     * The executor is created lazily. Once release has shut it down and nulled it, the next post
     * builds a new single-thread executor.
     */
    private void ensureExecutor() {
        if (executor == null) {
            executor = Jarvis.newSingleThreadExecutor("StreamLakeVodPlayerAsync", JarvisThreadPriority.PRIORITY_HIGH);
        }
    }

    /**
     * 提交一个异步任务
     */
    private void postToExecutor(Runnable runnable) {
        ensureExecutor();
        executor.submit(runnable);
    }

    /**
     * Only an empty URI is rejected here, with -1. Any other URI returns 0 at once, and the
     * engine's own openSource result is discarded on the worker.
     */
    @Override
    public int openSource(final String uri, @NonNull final MTVodPlayerConstants.SourceFileType sourcetype) {
        //判断url
        if (TextUtils.isEmpty(uri))
            return -1;
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                logAndUpload("PlayerAsyncProxy", "async_ks_player_start_start = " + System.currentTimeMillis());
                PlayerAsyncProxy.super.openSource(uri, sourcetype);
                logAndUpload("PlayerAsyncProxy", "async_ks_player_start_end = " + System.currentTimeMillis());
            }
        });
        return 0;
    }

    /**
     * The shutdown is handed to runOnMainThread. shutdown() still lets already-queued tasks finish
     * but refuses new submissions until the field is nulled.
     */
    private void shutdownExecutor() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (executor != null) {
                        executor.shutdown();
                        executor = null;
                    }
                } catch (Throwable th) {
                }
            }
        });
    }

    @Override
    public void setPlaybackSpeed(final float speed) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setPlaybackSpeed(speed);
            }
        });
    }

    /**
     * Returns 0 before the prepare step has run, so callers learn nothing about the file from this
     * value.
     */
    @Override
    public int getFileStatus(final String path, final MTVodPlayerConstants.SourceFileType sourceFileType) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                logAndUpload("PlayerAsyncProxy", "async_ks_player_prepare_start = " + System.currentTimeMillis());
                PlayerAsyncProxy.super.getFileStatus(path, sourceFileType);
                logAndUpload("PlayerAsyncProxy", "async_ks_player_prepare_end = " + System.currentTimeMillis());
            }
        });
        return 0;
    }

    @Override
    public int setSoundMode(final boolean isAac) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setSoundMode(isAac);
            }
        });
        return 0;
    }

    @Override
    public void setLooping(final boolean looping) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setLooping(looping);
            }
        });
    }

    @Override
    public void start() {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                logAndUpload("PlayerAsyncProxy", "async_ks_player_resume_start = " + System.currentTimeMillis());
                PlayerAsyncProxy.super.start();
                logAndUpload("PlayerAsyncProxy", "async_ks_player_resume_end = " + System.currentTimeMillis());
            }
        });
    }

    @Override
    public void setKeepScreenOn(final boolean on) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setKeepScreenOn(on);
            }
        });
    }

    @Override
    public void setVolume(final float volume) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setVolume(volume);
            }
        });
    }

    /**
     * Goes through the async openSource, so it returns -1 for an empty URI and 0 otherwise.
     */
    @Override
    public int getSourceType(String uri) {
        return openSource(uri, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    @Override
    public void setRenderMode(final int mode) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setRenderMode(mode);
            }
        });
    }

    /**
     * The debug bundle is read on the worker, keeping engine access off the caller's thread. The
     * listener is then called on the main thread, and only when a bundle was produced.
     */
    @Override
    void onNetStatusChanged(final IMTVodPlayListener listener) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = getPlayerDebugBundle();
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {
                            listener.onPlayerInfo(vodPlayer2, bundle);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void pause() {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.pause();
            }
        });
    }

    @Override
    public void setStartPosition(final int startPosition) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setStartPosition(startPosition);
            }
        });
    }

    /**
     * Queued like every other call, so pending commands run before the player is released. The
     * executor is shut down only after that.
     */
    @Override
    public void release() {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.release();
                shutdownExecutor();
            }
        });
    }

    @Override
    public void setBufferSize(final int bufferSize) {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                PlayerAsyncProxy.super.setBufferSize(bufferSize);
            }
        });
    }

    /**
     * mediaPlayer is copied to a local on the worker, so the null check and the retry use the same
     * reference.
     */
    @Override
    void retryReconnect() {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                IKSMediaPlayer player = mediaPlayer;
                if (player != null) {
                    player.retryPlayback();
                }
            }
        });
    }

    /**
     * Delegates to the async getFileStatus, so it always returns 0.
     */
    @Override
    public int getSourceIndex(String uri) {
        return getFileStatus(uri, MTVodPlayerConstants.SourceFileType.VIDEO);
    }
}
