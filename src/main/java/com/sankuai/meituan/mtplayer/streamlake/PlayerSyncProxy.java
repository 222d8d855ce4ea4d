/*
 * Runs every player call directly on the caller's thread through the base proxy, unlike the
 * executor-based proxy. The constructor initialises the SDK before returning, so the first call
 * can follow immediately. Most overrides simply delegate to the base class and keep its return
 * values.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;

import java.util.HashMap;

/**
 * 同步执行播放器方法的代理类
 */
public class PlayerSyncProxy extends BasePlayerProxy {

    private static final String TAG = "StreamLakeVodPlayer";

    /**
     * ksInit blocks the constructing thread. The report marks isAsync 0 and has no
     * init_duration_all, because no waiting in a queue happens here.
     */
    public PlayerSyncProxy(Context context, String tag, StreamLakeVodPlayer vodPlayer) {
        super(context, tag, vodPlayer);
        final long startTime = System.currentTimeMillis();
        Log.i(TAG, "PlayerSyncProxy: ");
        //先初始化SDK
        StreamLakeVodEngine.ksInit(context);
        final long endTime = System.currentTimeMillis();
        MTVodReportHandlerUtils.reportLogWithExtras(this.vodPlayer, "MTVOD_KS_REGISTER_LISENCE_ANDROID", new HashMap<String, Object>() {{
            put("start_time", startTime);
            put("end_time", endTime);
            put("init_duration", endTime - startTime);
            put("isAsync", 0);
        }});
    }


    /**
     * A null listener or a null bundle skips the callback. The proxy itself is passed as the
     * player argument.
     */
    @Override
    void onNetStatusChanged(final IMTVodPlayListener listener) {
        if (listener != null) {
            final Bundle bundle = getPlayerDebugBundle();
            if (bundle != null) {
                listener.onPlayerInfo(this, bundle);
            }
        }
    }

    @Override
    void retryReconnect() {
        // Copied to a local so the null check and retryPlayback use the same instance.
        IKSMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.retryPlayback();
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        super.setPlaybackSpeed(speed);
    }

    @Override
    public int getFileStatus(String path, MTVodPlayerConstants.SourceFileType sourceFileType) {
        return super.getFileStatus(path, sourceFileType);
    }

    @Override
    public int setSoundMode(boolean isAac) {
        return super.setSoundMode(isAac);
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        super.setKeepScreenOn(screenOn);
    }

    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
    }

    /**
     * Returns whatever openSource returns for the URI, treated as a video source.
     */
    @Override
    public int getSourceType(String uri) {
        return openSource(uri, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    @Override
    public void setRenderMode(int mode) {
        super.setRenderMode(mode);
    }

    @Override
    public int openSource(String uri, @NonNull MTVodPlayerConstants.SourceFileType sourcetype) {
        return super.openSource(uri, sourcetype);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void setStartPosition(int startPosition) {
        super.setStartPosition(startPosition);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setBufferSize(int bufferSize) {
        super.setBufferSize(bufferSize);
    }

    /**
     * Returns the base getFileStatus result for the URI as a video source.
     */
    @Override
    public int getSourceIndex(String uri) {
        return getFileStatus(uri, MTVodPlayerConstants.SourceFileType.VIDEO);
    }
}
