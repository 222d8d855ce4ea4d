/*
 * Contract a player implementation fills: source lookup and opening, setup through initPlayer and
 * applyConfig, wiring of data source, headers, options and listener, playback control, view and
 * render settings, and reads of status, size, position and debug data.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.sankuai.meituan.player.vodlibrary.manager.share.Key;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.Map;

public interface IMTVodPlayer {
    int getSourceType(String url);

    int openSource(String url, @NonNull MTVodPlayerConstants.SourceFileType sourceFileType);

    int getFileStatus(String url, MTVodPlayerConstants.SourceFileType sourceFileType);

    void initPlayer(MTVodPlayInitConfig initConfig);

    void applyConfig(MTVodPlayConfig config);

    void setDataSource(String url);

    /**
     * Takes an IMTVodPlayListener, whose callbacks each receive an IMTVodPlayer and either a
     * Bundle or an int event with a Bundle.
     */
    void setPlayListener(IMTVodPlayListener listener);

    int setSoundMode(boolean enabled);

    boolean setCompatMode(boolean enabled);

    int setCacheMode(boolean enabled, boolean flag);

    boolean isMuted();

    void setVolume(float volume);

    float getVolume();

    void setLooping(boolean looping);

    void setStartPosition(int position);

    void prepare();

    boolean supportsKey(Key key);

    void pause();

    void start();

    void seekTo(int position);

    void setSourceTag(String tag);

    Bitmap captureFrame();

    void setBufferSize(int size);

    void setPlayerOptions(Map<String, Object> options);

    void setHeaders(Map<String, String> headers);

    void setExtras(Map<String, Object> extras);

    int getDuration();

    int getCurrentPosition();

    boolean isLoading();

    boolean isReady();

    boolean isPlaying();

    void release();

    void setKeepScreenOn(boolean keepScreenOn);

    void setPlayerView(MTVodPlayerView playerView);

    int getPlayerType();

    Map<String, Object> getDebugInfo();

    Map<String, Object> getPlayInfo();

    int getWidth();

    int getHeight();

    int getSourceIndex(String url);

    int getStatus();

    /**
     * Returns a typed DebugInfo object, while getDebugInfo returns a raw map.
     */
    DebugInfo getDebugDetail();

    void setRenderMode(int mode);

    void setPlaybackSpeed(float speed);

    void setFullScreen(boolean fullScreen);
}
