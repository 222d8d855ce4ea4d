/*
 * Implements the library's player interface for this engine by passing almost every call through
 * to an inner proxy chosen when the player is initialised. initPlayer must be called first: it
 * picks an asynchronous proxy when the config asks for autoplay and a synchronous one otherwise.
 * It gives that proxy the context, the source string and this wrapper, then forwards the config.
 * Until then the inner player is null, so any forwarding call made earlier throws a
 * NullPointerException. supportsKey and getPlayerType answer directly without consulting the
 * proxy.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.sankuai.meituan.player.vodlibrary.DebugInfo;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayConfig;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayInitConfig;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.manager.share.Key;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.Map;

public class StreamLakeVodPlayer implements IMTVodPlayer {
    private static final String TAG = "StreamLakeVodPlayer";
    /**
     * Given at construction and passed unchanged to whichever proxy initPlayer creates.
     */
    private String source;
    private Context context;
    /**
     * Target of every forwarding method. It is null until initPlayer runs and is replaced each
     * time initPlayer runs again.
     */
    private IMTVodPlayer player;

    public StreamLakeVodPlayer(Context context, String source) {
        this.source = source;
        this.context = context;
    }

    @Override
    public void initPlayer(MTVodPlayInitConfig config) {
        if(config!=null&&config.isAutoPlay()){
            player = new PlayerAsyncProxy(context,source,this);
        }else{
            player = new PlayerSyncProxy(context,source,this);
        }
        player.initPlayer(config);
    }

    /**
     * Answers false for every key, without asking the proxy.
     */
    @Override
    public boolean supportsKey(Key key) {
        return false;
    }

    @Override
    public DebugInfo getDebugDetail() {
        return player.getDebugDetail();
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        player.setExtras(extras);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        player.setHeaders(headers);
    }

    @Override
    public boolean isReady() {
        return player.isReady();
    }

    @Override
    public boolean isLoading() {
        return player.isLoading();
    }

    @Override
    public void setPlayerView(MTVodPlayerView view) {
        player.setPlayerView(view);
    }

    @Override
    public boolean isMuted() {
        return player.isMuted();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setPlaybackSpeed(float v) {
        player.setPlaybackSpeed(v);
    }

    @Override
    public int getFileStatus(String name, MTVodPlayerConstants.SourceFileType type) {
        return player.getFileStatus(name,type);
    }

    @Override
    public int setSoundMode(boolean isOpen) {
        return player.setSoundMode(isOpen);
    }

    @Override
    public void setLooping(boolean b) {
        player.setLooping(b);
    }

    @Override
    public void start() {
        player.start();
    }


    @Override
    public void setPlayerOptions(Map<String, Object> map) {

    }

    @Override
    public void setKeepScreenOn(boolean b) {
        player.setKeepScreenOn(b);
    }

    /**
     * Forwards to the proxy only; the source field set in the constructor is not changed by this
     * call.
     */
    @Override
    public void setDataSource(String dataSource) {
        player.setDataSource(dataSource);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        player.setFullScreen(isFullScreen);
    }

    @Override
    public Map<String, Object> getDebugInfo() {
        return player.getDebugInfo();
    }

    @Override
    public float getVolume() {
        return player.getVolume();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }



    @Override
    public Bitmap captureFrame() {
        return player.captureFrame();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getHeight() {
        return player.getHeight();
    }

    /**
     * Returns the fixed value 4 directly rather than asking the proxy.
     */
    @Override
    public int getPlayerType() {
        return 4;
    }

    @Override
    public int getSourceType(String name) {
        return player.getSourceType(name);
    }

    @Override
    public int getStatus() {
        return player.getStatus();
    }

    @Override
    public int getWidth() {
        return player.getWidth();
    }

    @Override
    public boolean setCompatMode(boolean isOpen) {
        return player.setCompatMode(isOpen);
    }

    @Override
    public Map<String, Object> getPlayInfo() {
        return player.getPlayInfo();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public void setRenderMode(int mode) {
        player.setRenderMode(mode);
    }

    /**
     * type is annotated NonNull and is forwarded as it is.
     */
    @Override
    public int openSource(String name, @NonNull MTVodPlayerConstants.SourceFileType type) {
        return player.openSource(name,type);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void setStartPosition(int position) {
        player.setStartPosition(position);
    }

    @Override
    public void setPlayListener(IMTVodPlayListener listener) {
        player.setPlayListener(listener);
    }

    /**
     * Releases the current proxy, but the field still refers to it afterwards, so later calls
     * still go to that released proxy.
     */
    @Override
    public void release() {
        player.release();
    }

    @Override
    public int setCacheMode(boolean isCacheEnable, boolean needMemoryCacheEnable) {
        return player.setCacheMode(isCacheEnable,needMemoryCacheEnable);
    }

    @Override
    public void setSourceTag(String tag) {
        player.setSourceTag(tag);
    }

    @Override
    public void setBufferSize(int bufferSize) {
        player.setBufferSize(bufferSize);
    }

    @Override
    public void applyConfig(MTVodPlayConfig config) {
        player.applyConfig(config);
    }

    @Override
    public int getSourceIndex(String path) {
        return player.getSourceIndex(path);
    }

}
