/*
 * Wraps an inner IMTVodPlayer: playback calls are forwarded to it, while requests and events also
 * feed a per-instance statistic object, an optional report handler and a manager controller. The
 * constructor builds the statistic and report handler first, then the controller, and last
 * initialises the inner player with this wrapper attached. Source calls record the url and file
 * type before delegating. setPlayListener installs a relay that tags each event bundle with that
 * url and reports it, then merges any pending bundle before the caller's listener sees it. With
 * the global cache switch on, release frees the inner player only after the shared-player registry
 * drops this instance.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.player.report.api.IMTVodReportEventHandler;
import com.sankuai.meituan.player.report.api.MTVodPlayerReportConfig;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerFactory;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.flowrate.VodFlowRateManager;
import com.sankuai.meituan.player.vodlibrary.manager.MTPlayerManagerController;
import com.sankuai.meituan.player.vodlibrary.manager.share.DefSharePlayerController;
import com.sankuai.meituan.player.vodlibrary.manager.share.DefaultKey;
import com.sankuai.meituan.player.vodlibrary.manager.share.Key;
import com.sankuai.meituan.player.vodlibrary.view.MTVodDebugView;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;
import com.sankuai.meituan.video.persona.PersonaManager;

import java.util.HashMap;
import java.util.Map;

/**
 * MTVodPlayer 是播放器实例对象，播放器 SDK 对外接口的主要实现者。<br/>
 *
 * {@link MTVodPlayer} 的职责如下：<br/>
 * <ol>
 *     <li>初始化和配置：通过构造函数和各种方法初始化播放器，并配置其行为和参数。
 *     <li>播放控制：提供了控制视频播放的方法，例如打开视频源、开始播放、暂停、停止等。
 *     <li>属性设置：允许设置视频源、播放窗口、音量、循环播放等播放器属性。
 * </ol>
 */
public class MTVodPlayer implements IMTVodPlayer, DownloadInfo.IDownloadInfo {

    private static final String TAG = "MTVodPlayer";

    //当前实例数量
    private static int instanceCount = 0;

    //应用全局context
    private Context appContext;

    /**
     * Host view set by setPlayerView; setFullScreen adds the debug view to it and removes it
     * again.
     */
    private MTVodPlayerView playerView;

    //调试窗口
    private MTVodDebugView debugView;
    //是否显示debugView
    private boolean debugShown;

    //实际执行播放的播放器
    private IMTVodPlayer innerPlayer;
    //播放实例的初始化配置，所有配置的默认总入口
    private MTVodPlayInitConfig initConfig;
    //外部注册的播放回调
    private IMTVodPlayListener playListener;

    //是否采样
    private boolean reportEnabled;
    //业务标识
    private final String bizKey;
    //业务方存入额外信息
    private Map<String, Object> extras;
    //内部事件上报
    private IMTVodReportEventHandler reportHandler;
    //内部数据统计
    private MTVodPlayerStatistic statistic;
    //当前播放资源url
    private String sourceUrl = "null";
    //当前播放资源fileType
    private MTVodPlayerConstants.SourceFileType sourceFileType;
    //实例索引的key
    private Key key;

    //下次设置监听时是否补发准备完成事件
    private boolean startPending;
    //pending 时附加的 bundle
    private Bundle pendingBundle;

    /**
     * Created once in the constructor. Pool membership follows openSource and getFileStatus
     * (added), and release (removed).
     */
    private final MTPlayerManagerController managerController;

    /**
     * Package-private, so instances come from inside this package.
     */
    MTVodPlayer(@NonNull Context context,
                @NonNull IMTVodPlayer player,
                String bizKey,
                MTVodPlayInitConfig initConfig) {
        this.bizKey = bizKey;
        // Must be set before initReport, which builds the statistic from appContext.
        this.appContext = context.getApplicationContext();
        this.innerPlayer = player;
        // A null config becomes a default built one, so the later toBuilder calls always have a
        // config to copy from.
        this.initConfig = (initConfig == null ? new MTVodPlayInitConfig.Builder().build() : initConfig);
        // Reporting is set up before the controller and the inner player exist. initReport may
        // replace initConfig with one whose file path is bizKey, and initPlayer then uses that
        // updated config.
        initReport(context, bizKey);
        this.managerController = new MTPlayerManagerController(bizKey, this);
        initPlayer(this.initConfig);
        //初始化性能统计
        PersonaManager.getInstance().init(context);
    }

    /***
     * @param event           事件ID
     * @param bundle          事件内容
     * 作用。尝试记录事件花费
     */
    private void reportEventCost(int event, Bundle bundle) {
        // Runs only when sampling was enabled for bizKey in initPlayer, and only for event 200040.
        if (!reportEnabled || event != 200040) {
            return;
        }
        try {
            // EVT_MSG "350" is passed on as 350. A missing or non-numeric message throws inside
            // parseLong, is swallowed, and nothing is recorded.
            long firstFrame = Long.parseLong(bundle.getString("EVT_MSG"));
            statistic.reportEventCost(event, firstFrame);
        } catch (Throwable ignored) {
        }
    }

    /***
     * @param event           事件ID
     * @param bundle          事件内容
     * 作用。尝试附加之前留下的PendingBundle
     */
    private void attachPendingBundle(int event, @NonNull Bundle bundle) {
        // On event 3011 the stored pending bundle is merged into the event bundle once and then
        // cleared, so later 3011 events carry only their own data.
        if (event == 3011 &&
                pendingBundle != null) {
            bundle.putAll(pendingBundle);
            pendingBundle = null;
        }
    }

    /***
     * @param initPlayConfig           播放器初始化配置
     * 作用。用于轻量化缓存的 Key 绑定
     */
    private void initKey(MTVodPlayInitConfig initPlayConfig) {
        // Share keys exist only while the global player cache switch is on; otherwise key stays
        // null.
        if (!MTVodPlayerEngineSelector.getInstance().isGlobalPlayerCacheEnabled()) {
            return;
        }
        // An existing key is kept, so a repeated initPlayer call does not replace it. Otherwise
        // the config's share key is used, and failing that a DefaultKey built from this object's
        // hash code.
        if (key == null) {
            key = initPlayConfig.getShareKey();
        }
        if (key == null) {
            key = new DefaultKey(hashCode());
        }
    }

    /**
     * 停止播放器。
     *
     * @return 播放结果码
     */
    private int stopInternal(boolean isNeedClearLastFrame, boolean autoPause) {
        // Closes the current play session in the statistic, then delegates to the inner player's
        // setCacheMode with both flags; its result code is returned unchanged.
        logMessage("internalStop");
        statistic.finishPlay();
        return innerPlayer.setCacheMode(isNeedClearLastFrame, autoPause);
    }

    private void logMessage(String msg) {
        // With msg "pause" and no source yet, the line reads "MTVodPlayermsg: pause  hashCode" +
        // hash + "null", because sourceUrl starts as the string "null". It is written to logcat
        // and to the remote log.
        String fullMsg = "MTVodPlayermsg: " + msg + "  hashCode" + hashCode() + sourceUrl;
        Log.i(TAG, fullMsg);
        Logan.w(fullMsg, 3);
    }

    /***
     * @param player           播放器
     * @param event            事件ID
     * @param bundle           事件内容
     * 作用。通知统计与上报
     */
    private void dispatchStateBundle(IMTVodPlayer player, int event, Bundle bundle) {
        // The statistic sees every event first; the report handler, when loaded, gets the same
        // bundle.
        statistic.onPlayEvent(player, event, bundle);
        if (reportHandler != null) {
            reportHandler.onStateBundle(this, event, bundle);
        }
    }

    /***
     * @param playListener           播放回调
     * 作用。向回调通知视频宽高
     */
    private void notifyVideoSize(IMTVodPlayListener playListener) {
        if (playListener != null) {
            // Rebuilds the size event from the inner player: width 1280 and height 720 give
            // EVT_MSG "1280x720", EVT_PARAM1 1280 and EVT_PARAM2 720, sent as event 2009.
            Bundle bundle = new Bundle();
            int width = innerPlayer.getWidth();
            int height = innerPlayer.getHeight();
            bundle.putString("EVT_MSG", width + "x" + height);
            bundle.putInt("EVT_PARAM1", width);
            bundle.putInt("EVT_PARAM2", height);
            playListener.onPlayerEvent(innerPlayer, 2009, bundle);
        }
    }

    /***
     * 内部回收
     */
    private void releaseInternal() {
        // Decrements the static live-instance count before reportRelease, so the logged count
        // already excludes this player.
        instanceCount--;
        reportRelease();
        if (managerController != null) {
            managerController.removeFromGlobalPool();
        }
        releaseManager();
    }

    /***
     * @param context            上下文
     * @param bizKey           业务标识
     * 作用. 初始化事件上报
     */
    private void initReport(Context context, String bizKey) {
        // The statistic is created here, so it exists before any other method can use it.
        this.statistic = new MTVodPlayerStatistic(appContext, this, bizKey);
        statistic.sendStartEvent();
        // The v2 report handler is looked up only when enabled; if the first lookup returns null,
        // loading is tried once more.
        if (MTVodPlayerEngineSelector.getInstance().isReporterSdkV2Enabled()) {
            reportHandler = MTVodReportHandlerFactory.getHandler();
            if (reportHandler == null) {
                //尝试再加载一次上报模块
                MTVodReportHandlerFactory.tryLoadHandler(context);
                reportHandler = MTVodReportHandlerFactory.getHandler();
            }
            // These are static report settings copied from the engine selector, so the most
            // recently constructed player's values apply to all instances.
            MTVodPlayerReportConfig.enableTraceLog = MTVodPlayerEngineSelector.getInstance().isSyncDebugInfoReportEnabled();
            Log.d("MTREPORTCONFIG", "useSyncDebugInfo: " + MTVodPlayerReportConfig.enableTraceLog);
            //同步其他配置
            MTVodPlayerReportConfig.enableStepStamp = MTVodPlayerEngineSelector.getInstance().isNetworkQualityReportEnabled();
            MTVodPlayerReportConfig.enableErrorReport = MTVodPlayerEngineSelector.getInstance().isReportStepEnabled();
            MTVodPlayerReportConfig.enableFirstFrameReport = MTVodPlayerEngineSelector.getInstance().isReadCacheSyncEnabled();
            MTVodPlayerReportConfig.reportIntervalMs = MTVodPlayerEngineSelector.getInstance().getBatteryPowerReportDuration();
            MTVodPlayerReportConfig.sampleIntervalMs = MTVodPlayerEngineSelector.getInstance().getBatteryCurrentReportDuration();
            MTVodPlayerReportConfig.timeoutMs = MTVodPlayerEngineSelector.getInstance().getBatteryCpuMemReportDuration();
            MTVodPlayerReportConfig.enableNetworkReport = MTVodPlayerEngineSelector.getInstance().isReportStepVEnabled();
            MTVodPlayerReportConfig.enableLeakCheck = MTVodPlayerEngineSelector.getInstance().isPrepareAsCallPlayStartEnabled();
        }
        if (reportHandler != null) {
            // With a handler present and an empty file path, initConfig is rebuilt with bizKey as
            // its path; for example, bizKey "feed" gives file path "feed".
            if (initConfig != null && TextUtils.isEmpty(initConfig.getFilePath())) {
                //以bizKey 作为兜底path
                initConfig = initConfig.toBuilder().setFilePath(bizKey).build();
            }
            reportHandler.onPlayerAttached(this, initConfig);
        }
        // Counts the instance only after attachment, then logs the new total through the
        // statistic.
        instanceCount++;
        statistic.logVideoPlayerCount(context, instanceCount, bizKey);
    }

    /***
     * @param fileName            文件路径
     * @param sourceType           文件类型
     * @param mtMilliTimestamp           文件请求时间
     * 作用. 记录prepare事件
     */
    private void reportPrepareRequest(String fileName, MTVodPlayerConstants.SourceFileType sourceType, long mtMilliTimestamp) {
        //Notice: 为了保证资源类型被统计，在此设置
        statistic.setSourceFileType(sourceType);
        // The source type is set before the url update so the statistic files this request under
        // the right type.
        statistic.updatePlayUrl(fileName);
        if (reportHandler != null) {
            // Only the non-null branch gets the source type, because setSourceFileType binds to
            // toBuilder() inside the conditional, before build() is applied to either branch's
            // builder.
            MTVodPlayInitConfig initConfig = (this.initConfig == null ? new MTVodPlayInitConfig.Builder() : this.initConfig.toBuilder()
                    .setSourceFileType(sourceType)).build();
            reportHandler.onPlayerBound(this, initConfig);
            reportHandler.onTimeRecorded(this, "MTVOD_P_A_REQUEST_PLAY_TIME", mtMilliTimestamp);
            reportHandler.onMessage(this, fileName);
        }
        MTVodReportHandlerUtils.reportLog(this, "MTVOD_P_A_REQUEST_PREPARE");
    }

    /***
     * @param mtMilliTimestamp           恢复的时间
     * 作用. 记录恢复播放事件
     */
    private void reportResumeRequest(long mtMilliTimestamp) {
        // Marks resume in the statistic, records the request time, and passes the current
        // sourceUrl to the handler's onError.
        statistic.onPlaybackResumed();
        if (reportHandler != null) {
            reportHandler.onTimeRecorded(this, "MTVOD_P_A_REQUEST_RESUME_TIME", mtMilliTimestamp);
            reportHandler.onError(this, sourceUrl);
        }
        MTVodReportHandlerUtils.reportLog(this, "MTVOD_P_A_REQUEST_RESUME");
    }

    /***
     * @param fileName            文件路径
     * @param sourceType           文件类型
     * @param mtMilliTimestamp           获取时间
     * 作用. 记录play事件
     */
    private void reportPlayRequest(String fileName, MTVodPlayerConstants.SourceFileType sourceType, long mtMilliTimestamp) {
        //Notice: 为了保证资源类型被统计，在此设置
        statistic.setSourceFileType(sourceType);
        statistic.onPlayStart(fileName);
        if (reportHandler != null) {
            MTVodPlayInitConfig initConfig = (this.initConfig == null ? new MTVodPlayInitConfig.Builder() : this.initConfig.toBuilder()
                    .setSourceFileType(sourceType)).build();
            reportHandler.onPlayerBound(this, initConfig);
            reportHandler.onTimeRecorded(this, "MTVOD_P_A_REQUEST_PLAY_TIME", mtMilliTimestamp);
            reportHandler.onError(this, fileName);
        }
        MTVodReportHandlerUtils.reportLog(this, "MTVOD_P_A_REQUEST_PLAY");
    }

    /**
     * 作用. 记录释放事件
     */
    private void reportRelease() {
        // Logs the instance count and closes the play session, then signals the handler through
        // onStart.
        statistic.logVideoPlayerCount(appContext, instanceCount, bizKey);
        statistic.finishPlay();
        if (reportHandler != null) {
            reportHandler.onStart(this);
        }
    }

    /**
     * 作用. 释放管理器
     */
    private void releaseManager() {
        if (managerController != null) {
            managerController.resetInnerRelease();
        }
    }

    @Override
    public boolean supportsKey(Key sharekey) {
        // Returns false when the cache switch is off or no key is given.
        if (!MTVodPlayerEngineSelector.getInstance().isGlobalPlayerCacheEnabled()) {
            return false;
        }
        if (sharekey == null) {
            return false;
        }
        // The incoming key gets this player's hash code as its index before the equality test. On
        // a match this player adopts that key object, and the result is whatever the shared-player
        // registry's save returns.
        sharekey.setKeyIndex(hashCode());
        if (this.key.equals(sharekey)) {
            this.key = sharekey;
            return DefSharePlayerController.getInstance().savePlayer(sharekey, this);
        }
        return false;
    }

    @Override
    public DebugInfo getDebugDetail() {
        // Returns an empty DebugInfo when there is no inner player, rather than delegating.
        if (innerPlayer == null) {
            return new DebugInfo();
        }
        return innerPlayer.getDebugDetail();
    }

    @Override
    public void setExtras(Map<String, Object> options) {
        // The map goes to the inner player and to the statistic; null is logged as "null".
        logMessage("setExtensionsInfo " + (options == null ? "null" : options.toString()));
        innerPlayer.setExtras(options);
        statistic.setExtensionInfo(options);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Headers reach only the statistic and the report handler, not the inner player.
        statistic.setExtraInfo(headers);
        if (reportHandler != null) {
            reportHandler.onExtraInfo(this, headers);
        }
    }

    @Override
    public void setPlayerView(MTVodPlayerView view) {
        logMessage("setPlayerView");
        // The view is kept locally as well, so setFullScreen can attach the debug view to it.
        innerPlayer.setPlayerView(view);
        playerView = view;
    }

    @Override
    public void setPlaybackSpeed(float rate) {
        logMessage("setRat " + rate);
        innerPlayer.setPlaybackSpeed(rate);
    }

    @Override
    public int getFileStatus(String path, MTVodPlayerConstants.SourceFileType sourceType) {
        // Records the url and type, reports a prepare request timed from this call, and adds this
        // player to the global pool with flag false. It then returns the inner player's result.
        long currentTimeMillis = System.currentTimeMillis();
        sourceUrl = path;
        sourceFileType = sourceType;
        reportPrepareRequest(path, sourceType, currentTimeMillis);
        if (managerController != null) {
            managerController.addToGlobalPool(false);
        }
        return innerPlayer.getFileStatus(path, sourceType);
    }

    @Override
    public int setSoundMode(boolean isNeedClearLastFrame) {
        // Releases the manager, then stops with autoPause false; setCacheMode stops the same way
        // but leaves the manager alone.
        logMessage("stopPlay");
        MTVodReportHandlerUtils.reportLog(this, "MTVOD_P_A_REQUEST_STOP");
        releaseManager();
        return stopInternal(isNeedClearLastFrame, false);
    }

    /**
     * A shared player handed out again (MTVodPlayerFactory.createPlayer) starts a fresh play
     * session in its statistic.
     */
    void resetForReuse() {
        // Only the statistic is reset; sourceUrl, the listener, the key and the pending flag keep
        // their values.
        statistic.resetState();
    }

    /**
     * 内部释放Manager
     */
    public void innerReleaseManager() {
        // Calls the controller's innerRelease, whereas releaseManager calls resetInnerRelease.
        if (managerController != null) {
            managerController.innerRelease();
        }
    }

    @Override
    public void setLooping(boolean isLoop) {
        logMessage("loop " + isLoop);
        innerPlayer.setLooping(isLoop);
    }

    @Override
    public void start() {
        // Reporting runs before the inner start; the controller is then resumed with the last url
        // and file type set by openSource or getFileStatus.
        long currentTimeMillis = System.currentTimeMillis();
        logMessage("resume");
        reportResumeRequest(currentTimeMillis);
        innerPlayer.start();
        if (managerController != null) {
            managerController.resume(sourceUrl, sourceFileType);
        }
    }

    @Override
    public void prepare() {
        // Only informs the report handler, through onPlayerDestroyed; the inner player is not
        // called.
        if (reportHandler != null) {
            reportHandler.onPlayerDestroyed(this);
        }
    }

    @Override
    public void setKeepScreenOn(boolean isMute) {
        logMessage("setMute " + isMute);
        innerPlayer.setKeepScreenOn(isMute);
    }

    /**
     * 作用. 上报首帧渲染时长
     */
    public void reportFirstFrameRender() {
        if (managerController != null) {
            managerController.reportFirstFrameRenderDuration();
        }
    }

    @Override
    public void setFullScreen(boolean shouldFullScreen) {
        // Returns early when the requested state already holds or the secondary switch is off. The
        // flag is updated even when no player view exists, so a repeated true call does nothing
        // until a false call arrives.
        if (debugShown == shouldFullScreen || !MTVodPlayerEngineSelector.getInstance().isSecondarySwitchOn()) {
            return;
        }
        debugShown = shouldFullScreen;
        if (shouldFullScreen) {
            if (playerView != null) {
                // Created once and reused; its getter pulls fresh data from getDebugInfo on each
                // refresh.
                if (debugView == null) {
                    debugView = new MTVodDebugView(appContext);
                    //注入信息
                    debugView.setDebugInfoGetter(new MTVodDebugView.IDebugInfoGetter() {
                        @Override
                        public Map<String, Object> getDebugInfo() {
                            return MTVodPlayer.this.getDebugInfo();
                        }
                    });
                }
                // Removing before adding keeps the debug view from being added twice to the same
                // parent.
                playerView.removeView(debugView);
                playerView.addView(debugView);
                debugView.startRefresh();
                if (playListener != null) {
                    Bundle bundle = new Bundle();
                    // Sends event 2009 with the fixed message "1080x1920", unlike notifyVideoSize,
                    // which reads the real size.
                    bundle.putString("EVT_MSG", "1080x1920");
                    playListener.onPlayerEvent(innerPlayer, 2009, bundle);
                }
                debugView.requestLayout();
                playerView.requestLayout();
                return;
            }
            return;
        }
        // Hiding stops refreshing and detaches the view but keeps it for the next show.
        if (playerView != null && debugView != null) {
            debugView.stopRefresh();
            playerView.removeView(debugView);
        }
    }

    @Override
    public Map<String, Object> getDebugInfo() {
        // A missing inner player, or a null map from it, yields a new empty map. Otherwise entries
        // are added to the map the inner player returned.
        if (innerPlayer == null) {
            return new HashMap<>();
        }
        //实际播放器
        Map<String, Object> debugInfo = innerPlayer.getDebugInfo();
        if (debugInfo == null) {
            return new HashMap<>();
        }
        // A String under DEBUG_VIEW_MVQ in the stored extras is shown as DEBUG_INFO_MVQ; values of
        // other types are ignored.
        if (extras != null) {
            Object mvqInfo = extras.get("DEBUG_VIEW_MVQ");
            if (mvqInfo instanceof String) {
                debugInfo.put("DEBUG_INFO_MVQ", (String) mvqInfo);
            }
        }
        // The player type decides how much of the statistic map is merged: types 4 and 1 copy
        // selected String entries, while types 3 and 2 copy the whole map.
        int playerType = innerPlayer.getPlayerType();
        Map<String, Object> statisticMap = statistic.buildDebugInfo();
        switch (playerType) {
            // Copies first-screen time, seek cost and buffering, each only when it is a String.
            case 4:
                debugInfo.put("DEBUG_INFO_PLAYERTYPE", "快手播放器");
                if (statisticMap != null) {
                    Object fSTime = statisticMap.get("DEBUG_INFO_FIRST_SCREEN");
                    //首屏时间
                    if (fSTime instanceof String) {
                        debugInfo.put("DEBUG_INFO_FIRST_SCREEN", fSTime);
                    }
                    //seek消耗时间
                    Object seek = statisticMap.get("DEBUG_INFO_SEEK_COST");
                    if (seek instanceof String) {
                        debugInfo.put("DEBUG_INFO_SEEK_COST", seek);
                    }
                    Object buffering = statisticMap.get("DEBUG_INFO_BUFFERING");
                    if (buffering instanceof String) {
                        debugInfo.put("DEBUG_INFO_BUFFERING", buffering);
                    }
                }
                break;
            // The whole statistic map is merged and overwrites any matching inner keys.
            case 3:
                debugInfo.put("DEBUG_INFO_PLAYERTYPE", "系统播放器");
                debugInfo.putAll(statisticMap);
                break;
            case 2:
                debugInfo.put("DEBUG_INFO_PLAYERTYPE", "腾讯播放器");
                debugInfo.putAll(statisticMap);
                break;
            // Copies only first-screen time and seek cost; buffering is not taken for this type.
            case 1:
                debugInfo.put("DEBUG_INFO_PLAYERTYPE", "美团播放器");
                if (statisticMap != null) {
                    //首屏时间
                    Object fSTime = statisticMap.get("DEBUG_INFO_FIRST_SCREEN");
                    if (fSTime instanceof String) {
                        debugInfo.put("DEBUG_INFO_FIRST_SCREEN", fSTime);
                    }
                    //seek消耗时间
                    Object seek = statisticMap.get("DEBUG_INFO_SEEK_COST");
                    if (seek instanceof String) {
                        debugInfo.put("DEBUG_INFO_SEEK_COST", seek);
                    }
                }
                break;
            // Any other type number gets no statistic data.
            default:
                debugInfo.put("DEBUG_INFO_PLAYERTYPE", "UNKNOWN");
                break;
        }
        //播放器id
        debugInfo.put("DEBUG_INFO_PLAYER_ID", Integer.toHexString(System.identityHashCode(innerPlayer)));
        //播放地址
        debugInfo.put("DEBUG_INFO_URL", sourceUrl);
        // The id, url and video type are added for every player type; the cache size is added when
        // the statistic exists.
        debugInfo.put("DEBUG_INFO_VIDEO_TYPE", "点播/httpmp4");
        if (statistic != null) {
            debugInfo.put("DEBUG_INFO_VIDEO_CACHE_SIZE_BYTE", statistic.getCacheSize());
        }
        return debugInfo;
    }

    @Override
    public void seekTo(int seekTime) {
        // Forwards the time straight to the inner player's seekTo; the statistic and report
        // handler are not involved.
        logMessage("setRenderMode " + seekTime);
        innerPlayer.seekTo(seekTime);
    }

    @Override
    public void setRenderMode(int renderModeValue) {
        // The value goes to the inner player and the statistic. The report handler gets a rebuilt
        // config carrying it as the retry count, and only when initConfig is not null.
        innerPlayer.setRenderMode(renderModeValue);
        statistic.setForceUseDecoder(renderModeValue);
        if (reportHandler != null) {
            MTVodPlayInitConfig initConfig = (this.initConfig == null ? new MTVodPlayInitConfig.Builder() : this.initConfig.toBuilder()
                    .setRetryCount(renderModeValue)).build();
            reportHandler.onPlayerBound(this, initConfig);
        }
    }

    @Override
    public int openSource(String path, @NonNull MTVodPlayerConstants.SourceFileType sourceType) {
        // Like getFileStatus, but reports a play request and adds to the pool with flag true.
        long currentTimeMillis = System.currentTimeMillis();
        sourceUrl = path;
        sourceFileType = sourceType;
        reportPlayRequest(path, sourceType, currentTimeMillis);
        if (managerController != null) {
            managerController.addToGlobalPool(true);
        }
        return innerPlayer.openSource(path, sourceType);
    }

    @Override
    public void pause() {
        // The statistic's onBufferingStart and the handler's onStop run before the inner player
        // pauses.
        logMessage("pause");
        statistic.onBufferingStart();
        if (reportHandler != null) {
            reportHandler.onStop(this);
        }
        MTVodReportHandlerUtils.reportLog(this, "MTVOD_P_A_REQUEST_PAUSE");
        innerPlayer.pause();
    }

    @Override
    public void setStartPosition(int startPosition) {
        // Starts seek timing in the statistic and signals the handler through onRelease before the
        // inner call.
        logMessage("seek " + startPosition);
        statistic.onSeekStart();
        if (reportHandler != null) {
            reportHandler.onRelease(this);
        }
        innerPlayer.setStartPosition(startPosition);
    }

    @Override
    public void setPlayListener(IMTVodPlayListener listener) {
        //检测已经设置start。并且存在有效listener。开始通知监听
        if (startPending && listener != null) {
            // Replays event 1001, carrying the current url, and the size event to a listener set
            // after markStartPending. The flag is cleared so the replay happens only once.
            startPending = false;
            Bundle bundle = new Bundle();
            bundle.putString("EVT_URL", sourceUrl);
            listener.onPlayerEvent(innerPlayer, 1001, bundle);
            notifyVideoSize(listener);
        }
        //外部的播放回调与内部转接
        playListener = listener;
        // The relay captures the listener argument. A null listener still installs a relay, so the
        // statistic and reporting keep receiving events.
        innerPlayer.setPlayListener(new IMTVodPlayListener() {
            @Override
            public void onPlayerEvent(IMTVodPlayer player, int event, Bundle bundle) {
                // Event 2005 is left out of the log to limit its volume.
                if (event != 2005) {
                    logMessage("onPlayEvent " + event + " : " + bundle);
                }
                // Listener and reporting code can always write to a bundle, even when the inner
                // player sends null.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // The url is set before dispatch, so the statistic, the handler and the listener
                // all see it.
                bundle.putString("EVT_URL", sourceUrl);
                // Reporting sees the bundle before the pending bundle is merged; the listener sees
                // the merged bundle, and the cost is read only after the listener returns.
                dispatchStateBundle(player, event, bundle);
                attachPendingBundle(event, bundle);
                if (listener != null) {
                    listener.onPlayerEvent(player, event, bundle);
                }
                reportEventCost(event, bundle);
            }

            @Override
            public void onPlayerInfo(IMTVodPlayer player, Bundle bundle) {
                if (listener != null) {
                    listener.onPlayerInfo(player, bundle);
                }
                // Network info goes to the listener first, then to the statistic.
                statistic.onNetStatus(player, bundle);
            }
        });
    }

    @Override
    public void release() {
        logMessage("release");
        // With the cache on, cleanup runs only when the registry's removePlayer returns true;
        // otherwise the call has no effect beyond logging.
        if (MTVodPlayerEngineSelector.getInstance().isGlobalPlayerCacheEnabled()) {
            if (DefSharePlayerController.getInstance().removePlayer(this, key)) {
                releaseInternal();
                innerPlayer.release();
            }
        } else {
            // Without the cache, bookkeeping always runs before the inner player is released.
            releaseInternal();
            innerPlayer.release();
        }
    }

    @Override
    public void setSourceTag(String bus) {
        logMessage("setBus " + bus);
        innerPlayer.setSourceTag(bus);
    }

    @Override
    public void setBufferSize(int startMs) {
        logMessage("setStartTime " + startMs);
        innerPlayer.setBufferSize(startMs);
    }

    @Override
    public void applyConfig(MTVodPlayConfig playConfig) {
        logMessage("setConfig " + (playConfig == null ? "null" : playConfig.toString()));
        innerPlayer.applyConfig(playConfig);
    }

    @Override
    public void initPlayer(MTVodPlayInitConfig initConfig) {
        // The inner player gets a config rebuilt from initConfig with this wrapper set as its
        // player.
        innerPlayer.initPlayer(
                initConfig.toBuilder()
                        .setPlayer(this)
                        .build()
        );
        // Decides per bizKey whether reportEventCost records anything.
        reportEnabled = MTVodPlayerEngineSelector.getInstance().isEventCostReportEnabled(this.bizKey);
        // Binds the share key last, from the config argument rather than the field.
        initKey(initConfig);
    }

    @Override
    public void onDownloadInfo(DownloadInfo info) {
        // Download info goes to the statistic, the report handler and the flow-rate manager, keyed
        // by bizKey with flag false.
        statistic.onDownloadInfo(info);
        if (reportHandler != null) {
            reportHandler.onSetDataSource(this, info);
        }
        VodFlowRateManager.getInstance().reportFlowRate(info, this.bizKey, false);
    }

    @Override
    public boolean isReady() {
        return innerPlayer.isReady();
    }

    @Override
    public boolean isLoading() {
        return innerPlayer.isLoading();
    }

    @Override
    public boolean isMuted() {
        return innerPlayer.isMuted();
    }

    @Override
    public int getCurrentPosition() {
        return innerPlayer.getCurrentPosition();
    }

    public boolean isGlobalSwitchOn() {
        return MTVodPlayerEngineSelector.getInstance().isGlobalSwitchOn();
    }

    @Override
    public void setDataSource(String dataSource) {
        // Stored only as the statistic's video form; the inner player is not told.
        statistic.setVideoForm(dataSource);
    }

    @Override
    public void setVolume(float gain) {
        innerPlayer.setVolume(gain);
    }

    @Override
    public int getDuration() {
        return innerPlayer.getDuration();
    }

    @Override
    public int getHeight() {
        return innerPlayer.getHeight();
    }

    @Override
    public int getPlayerType() {
        return innerPlayer.getPlayerType();
    }

    @Override
    public int getStatus() {
        return innerPlayer.getStatus();
    }

    @Override
    public int getWidth() {
        return innerPlayer.getWidth();
    }

    @Override
    public void setPlayerOptions(Map<String, Object> extras) {
        // Stored only for getDebugInfo, which reads the DEBUG_VIEW_MVQ entry.
        this.extras = extras;
    }

    @Override
    public float getVolume() {
        return innerPlayer.getVolume();
    }

    @Override
    public boolean isPlaying() {
        return innerPlayer.isPlaying();
    }

    @Override
    public Bitmap captureFrame() {
        return innerPlayer.captureFrame();
    }

    public void setPendingBundle(Bundle bundle) {
        // Held until the next event 3011, which merges it into that event's bundle.
        this.pendingBundle = bundle;
    }

    @Override
    public int getSourceType(String path) {
        // Delegates to openSource with type VIDEO, so this also sets the url, reports a play
        // request and joins the pool.
        return openSource(path, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    public void markStartPending() {
        // Makes the next setPlayListener call with a non-null listener replay events 1001 and
        // 2009.
        startPending = true;
    }

    @Override
    public boolean setCompatMode(boolean sharpDecode) {
        return innerPlayer.setCompatMode(sharpDecode);
    }

    @Override
    public Map<String, Object> getPlayInfo() {
        return innerPlayer.getPlayInfo();
    }

    @Override
    public int setCacheMode(boolean isNeedClearLastFrame, boolean autoPause) {
        // Stops through stopInternal without releasing the manager.
        return stopInternal(isNeedClearLastFrame, autoPause);
    }

    @Override
    public void onDownloadInfoReset(DownloadInfo info) {
        //do nothing
    }

    @Override
    public int getSourceIndex(String path) {
        // Delegates to getFileStatus with type VIDEO, so this also reports a prepare request and
        // joins the pool with flag false.
        return getFileStatus(path, MTVodPlayerConstants.SourceFileType.VIDEO);
    }
}
