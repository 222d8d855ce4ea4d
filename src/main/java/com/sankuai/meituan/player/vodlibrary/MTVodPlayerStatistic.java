/*
 * Collects playback statistics for an on-demand video player and sends them as metric and tag maps
 * through CommonReportUtils.reportMetrics. The player layer feeds it through onPlayEvent,
 * onNetStatus, onDownloadInfo, onSeekStart, onBufferingStart, onPlaybackResumed, onPlayStart and
 * finishPlay, which update timing fields and call the report methods. Each report method takes a
 * timestamp map on the caller's thread. It then queues a task on REPORT_EXECUTOR that merges
 * buildBaseMetrics, buildStringMap and buildStatistics with its own value before sending. A
 * session runs from onPlayStart to finishPlay: finishPlay reports duration and play count and then
 * calls resetState, and onPlayStart calls finishPlay first if a session is still open.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;
import com.sankuai.meituan.mtliveqos.CommonReportUtils;
import com.sankuai.meituan.mtliveqos.common.LiveConstant;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;
import com.sankuai.meituan.mtliveqos.utils.MtliveCpuUsedUtils;
import com.sankuai.meituan.player.vodlibrary.device.DeviceInfo;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * 点播播放器的监控埋点上报
 */
public class MTVodPlayerStatistic {
    /**
     * Keys looked up in setExtensionInfo; when the first key is present, all three values are read
     * into the game fields that buildDebugInfo prints.
     */
    private static final String GAME_VIDEO_START_PLAY_COST_NEW_FIRST_CARD = "GAME_VIDEO_START_PLAY_COST_NEW_FIRST_CARD";
    private static final String GAME_VIDEO_START_PLAY_COST_NEW_CLICK_TAB_FIRST_CARD = "GAME_VIDEO_START_PLAY_COST_NEW_CLICK_TAB_FIRST_CARD";
    private static final String GAME_VIDEO_IS_FIRST_VIDEO = "GAME_VIDEO_IS_FIRST_VIDEO";
    /**
     * Static and shared by all instances; each constructor overwrites it, and generateTraceId
     * embeds it in every trace and player id.
     */
    private static String deviceUuid;

    /**
     * Every report task and most asynchronous field updates run on this one executor, which all
     * instances share, so the reporting work stays off the caller's thread.
     */
    private static final Executor REPORT_EXECUTOR = Jarvis.newSingleThreadExecutor("mtvod_stat");
    /**
     * Tag key under which buildStringMap sends the name of mSourceFileType.
     */
    public static final String MTVOD_SOURCE_FILE_TYPE = "MTVOD_SOURCE_FILE_TYPE";

    /**
     * Holds the application context rather than the passed one, so the statistic object does not
     * keep an Activity alive.
     */
    private final Context mContext;

    /**
     * Stream figures copied from onNetStatus; -1 means no value has been received yet, and
     * resetDownloadMetrics restores -1 after each session.
     */
    private float mAVDiff = -1, mFps = -1, mBitrateVideo = -1, mBitrateAudio = -1;

    /**
     * Set by onNetStatus for player types other than 4, and by onDownloadInfo as downloaded bytes
     * divided by timeCost; onDownloadInfo sets it to 0 when an update carries no bytes.
     */
    private float mNetSpeed = -1;

    private static final String TAG = "MTVodPlayerStatistic";
    private static final String COMMON_TIME_MILLIS = "common_time_millis";
    /**
     * Parts of the numeric event code that onPlayStart and sendStartEvent format with
     * %06d%02d%02d%01d together with the player type.
     */
    private static final int EVENT_PLAYER_SUFFIX = 4;
    private static final int EVENT_VERSION = 1;
    private static final int EVENT_CODE_FIRST = 20001;
    private static final int EVENT_CODE_SECOND = 20002;
    private static final String MTVOD_EVENT_ID = "MTVOD_EVENT_ID";
    private static final String MTVOD_EVENT_COST = "MTVOD_EVENT_COST";

    public static final String LIST = "LIST";

    public static final String MRN = "MRN";

    /**
     * H264 and H265 are the values that updatePlayUrl passes to setEncodeType, depending on
     * whether the URL contains "_h265".
     */
    public static final String H264 = "H264";

    public static final String H265 = "H265";

    /**
     * Tag keys filled by buildStringMap with the trace id, player id, page name and AB test pair
     * of this instance.
     */
    private static final String MTLIVE_TRACE_ID = "MTLIVE_TRACE_ID";
    private static final String MTLIVE_VIDEO_PLAYER_ID = "MTLIVE_VIDEO_PLAYER_ID";
    private static final String MTLIVE_PAGE_NAME = "MTLIVE_PAGE_NAME";
    private static final String MTLIVE_ABTEST_KEY = "MTLIVE_ABTEST_KEY";
    private static final String MTLIVE_ABTEST_VALUE = "MTLIVE_ABTEST_VALUE";

    private static final String MTLIVE_VIDEO_FORM = "MTLIVE_VIDEO_FORM";
    /**
     * Tag keys for the business tag given to the constructor, the encode type and the player type
     * name.
     */
    private static final String MTLIVE_BUSINESS_PAGE = "MTLIVE_BUSINESS_PAGE";//tag
    private static final String MTLIVE_VIDEO_ENCODE_TYPE = "MTLIVE_VIDEO_ENCODE_TYPE";//tag
    private static final String MTLIVE_VIDEO_PLAYER_TYPE = "MTLIVE_VIDEO_PLAYER_TYPE";//tag

    /**
     * Sent as "false" by buildStringMap for every report; only reportPreloadInfo overwrites it
     * with "true".
     */
    private static final String MTLIVE_VIDEO_IS_PREFETCH = "MTLIVE_VIDEO_IS_PREFETCH";

    /**
     * Metric keys for the values that buildBaseMetrics copies from the onNetStatus fields and the
     * sampled CPU usage.
     */
    private static final String MTLIVE_CPU_APP = "MTLIVE_CPU_APP";
    private static final String MTLIVE_FPS = "MTLIVE_FPS";
    private static final String MTLIVE_VIDEO_BITRATE = "MTLIVE_VIDEO_BITRATE";
    private static final String MTLIVE_AUDIO_BITRATE = "MTLIVE_AUDIO_BITRATE";
    private static final String MTLIVE_VIDEO_OUT_OF_DIFF_TIME = "MTLIVE_VIDEO_OUT_OF_DIFF_TIME";
    private static final String MTLIVE_VIDEO_WIDTH = "MTLIVE_VIDEO_WIDTH";
    private static final String MTLIVE_VIDEO_HEIGHT = "MTLIVE_VIDEO_HEIGHT";

    private static final String MTLIVE_VIDEO_START_PLAY_COST = "MTLIVE_VIDEO_START_PLAY_COST";
    private static final String MTLIVE_VIDEO_PREPARED_COST = "MTLIVE_VIDEO_PREPARED_COST";
    private static final String MTLIVE_VIDEO_RENDER_COST = "MTLIVE_VIDEO_RENDER_COST";

    /**
     * Tag keys whose values are the bucket labels returned by startPlayCostLevel and
     * notPlayCostLevel for the same cost.
     */
    private static final String MTLIVE_VIDEO_START_PLAY_COST_LEVEL = "MTLIVE_VIDEO_START_PLAY_COST_LEVEL";
    private static final String MTLIVE_VIDEO_NOT_PLAY_COST_LEVEL = "MTLIVE_VIDEO_NOT_PLAY_COST_LEVEL";
    private static final String MTLIVE_VIDEO_ENTER_FIRST_FRAME = "MTLIVE_VIDEO_ENTER_FIRST_FRAME";
    private static final String MTLIVE_FIRST_VIDEO_FRAME = "MTLIVE_FIRST_VIDEO_FRAME";
    private static final String MTLIVE_RIVERRUN_ENGINE_READY = "MTLIVE_RIVERRUN_ENGINE_READY";
    private static final String MTLIVE_VIDEO_PLAY_SOURCE = "MTLIVE_VIDEO_PLAY_SOURCE";

    private static final String MTLIVE_VIDEO_PLAY_COUNT = "MTLIVE_VIDEO_PLAY_COUNT";
    private static final String MTLIVE_VIDEO_PLAY_TOTAL_COUNT = "MTLIVE_VIDEO_PLAY_TOTAL_COUNT";
    private static final String MTLIVE_VIDEO_PLAY_DURATION = "MTLIVE_VIDEO_PLAY_DURATION";
    private static final String MTLIVE_VIDEO_MAX_PLAY_DURATION = "MTLIVE_VIDEO_MAX_PLAY_DURATION";
    private static final String MTLIVE_VIDEO_PLAY_FAILED_COUNT = "MTLIVE_VIDEO_PLAY_FAILED_COUNT";
    private static final String MTLIVE_VIDEO_LOOP_PLAY_COST = "MTLIVE_VIDEO_LOOP_PLAY_COST";
    private static final String MTLIVE_VIDEO_PLAY_FROZEN_COUNT = "MTLIVE_VIDEO_PLAY_FROZEN_COUNT";
    private static final String MTLIVE_VIDEO_PLAY_FROZEN_DURATION = "MTLIVE_VIDEO_PLAY_FROZEN_DURATION";
    private static final String MTLIVE_VIDEO_PLAY_RECONNECT_COUNT = "MTLIVE_VIDEO_PLAY_RECONNECT_COUNT";
    private static final String MT_VOD_PLAY_ERROR_CODE = "MT_VOD_PLAY_ERROR_CODE";
    private static final String MTLIVE_VIDEO_CACHED_SIZE = "MTLIVE_VIDEO_CACHED_SIZE";
    private static final String MTLIVE_VIDEO_TOTAL_SIZE = "MTLIVE_VIDEO_TOTAL_SIZE";
    private static final String MTLIVE_VIDEO_DOWNLOAD_TOTAL_SIZE = "MTLIVE_VIDEO_DOWNLOAD_TOTAL_SIZE";
    private static final String MTLIVE_VIDEO_BG_DOWNLOAD_TOTAL_SIZE = "MTLIVE_VIDEO_BG_DOWNLOAD_TOTAL_SIZE";
    private static final String MTLIVE_VIDEO_OUT_OF = "MTLIVE_VIDEO_OUT_OF";
    private static final String MTLIVE_SEEK_COUNT = "MTLIVE_SEEK_COUNT";
    private static final String MTLIVE_SEEK_DURATION = "MTLIVE_SEEK_DURATION";
    private static final String MTLIVE_VIDEO_DECODER_NAME = "MTLIVE_VIDEO_DECODER_NAME";
    private static final String MTLIVE_VIDEO_FORCE_USE_DECODER = "MTLIVE_VIDEO_FORCE_USE_DECODER";
    private static final String MTLIVE_LIVE_DURATION = "MTLIVE_LIVE_DURATION";
    /**
     * Tag keys set to "YES" or "NO" by isFirstCount, so a dashboard can split the first stall,
     * reconnect or out-of-sync event from later ones.
     */
    private static final String MTLIVE_VIDEO_IS_FIRST_FROZEN = "MTLIVE_VIDEO_PLAY_IS_FIRST_FROZEN";
    private static final String MTLIVE_VIDEO_IS_FIRST_RECONNECT = "MTLIVE_VIDEO_PLAY_IS_FIRST_RECONNECT";
    private static final String MTLIVE_VIDEO_OUT_OF_IS_FIRST = "MTLIVE_VIDEO_OUT_OF_IS_FIRST";


    /**
     * Keys used by reportDeviceInfo; their values go out as tags together with an empty metric
     * map.
     */
    private static final String MTVOD_DEVICE_INFO_HDR = "MTVOD_DEVICE_INFO_HDR";
    private static final String MTVOD_DEVICE_INFO_FPS = "MTVOD_DEVICE_INFO_FPS";
    private static final String MTVOD_DEVICE_INFO_SCREEN_WIDTH = "MTVOD_DEVICE_INFO_SCREEN_WIDTH";
    private static final String MTVOD_DEVICE_INFO_SCREEN_HEIGHT = "MTVOD_DEVICE_INFO_SCREEN_HEIGHT";
    private static final String MTVOD_DEVICE_INFO_RAM = "MTVOD_DEVICE_INFO_RAM";
    private static final String MTVOD_DEVICE_INFO_PLAYER_VERSION = "MTVOD_DEVICE_INFO_PLAYER_VERSION";

    private static final String MTLIVE_VIDEO_H265_SUPPORT = "MTLIVE_VIDEO_H265_SUPPORT";//是否支持H265


    /**
     * Keys for the first-frame phase costs that buildCostMetrics adds to start-up and
     * early-failure reports.
     */
    private static final String MTLIVE_VIDEO_DNS_RESOLUTION_COST = "MTLIVE_VIDEO_DNS_RESOLUTION_COST";
    private static final String MTLIVE_VIDEO_HTTP_LINKAGE_COST = "MTLIVE_VIDEO_HTTP_LINKAGE_COST";
    private static final String MTLIVE_VIDEO_OPEN_STREAM_COST = "MTLIVE_VIDEO_OPEN_STREAM_COST";
    private static final String MTLIVE_VIDEO_PARSING_STREAM_COST = "MTLIVE_VIDEO_PARSING_STREAM_COST";
    private static final String MTLIVE_VIDEO_VIDEO_DECODE_COST = "MTLIVE_VIDEO_VIDEO_DECODE_COST";
    private static final String MTLIVE_VIDEO_DOWNLOAD_SPEED = "MTLIVE_VIDEO_DOWNLOAD_SPEED";
    private static final String MTLIVE_VIDEO_CREATE_MEDICCODEC_FAILED = "MTLIVE_VIDEO_CREATE_MEDICCODEC_FAILED";

    /**
     * Written by the collectFirstFrameCosts task on the executor and read by report tasks and
     * buildDebugInfo on other threads; volatile makes each write visible to those reads.
     */
    private volatile String videoCodec;
    /**
     * Phase costs start at -1, are set to 0 by resetState, and are set to -1 again by
     * collectFirstFrameCosts when the player's debug info lacks a key or holds a non-integer
     * value.
     */
    private volatile long dnsCostMs = -1;
    private volatile long httpLinkCostMs = -1;
    private volatile long openStreamCostMs = -1;
    private volatile long parseStreamCostMs = -1;
    private volatile long videoDecodeCostMs = -1;

    //游戏埋点
    private volatile long gameFirstCardCostMs = -1;
    /**
     * Stay -1 until setExtensionInfo reads them; buildDebugInfo prints them only when they are
     * positive.
     */
    private volatile long gameClickTabFirstCardCostMs = -1;
    private volatile long gameIsFirstVideo = -1;

    /**
     * 码率
     */
    private float mTotalBitrate = -1;


    /**
     * The CDN label; it stays "UNKNOWN" until updateCdnHost matches the URL against one of its
     * patterns, and resetDownloadMetrics sets it back to "UNKNOWN".
     */
    private boolean mInDebug;
    private String mCdnStreamHost = "UNKNOWN";
    /**
     * Time of the last onPlayStart; 0 means no session has started, which makes onPlaybackResumed
     * start one and makes finishPlay report a play time of 0.
     */
    private long mStartPlayTime = 0;
    /**
     * Start-to-first-frame time of the current session; buildDebugInfo shows it and resetState
     * clears it.
     */
    private long mFirstPlayTime = 0;

    /**
     * Set at the end of updatePlayUrl; the prepared and render costs are measured from it.
     */
    private long mLoadStartTime = 0;
    /**
     * The current URL; buildStatistics falls back to it whenever a report receives a null or empty
     * URL.
     */
    private volatile String mPlayUrl;
    private volatile String mDomain;

    /**
     * 播放的最大进度
     */
    private long mMaxPlayProgress = 0;
    /**
     * 下载总大小
     */
    private long mDownloadTotalSize = 0;

    /**
     * 后台下载总大小
     */
    private long mBgDownloadTotalSize = 0;

    /**
     * mFrozenCostTime holds the timestamp at which the open stall began, not a duration;
     * mFrozenTotalCostTime sums the closed stalls of the session.
     */
    private boolean mFrozenFlag;
    private long mFrozenCostTime;
    private long mFrozenTotalCostTime;
    /**
     * Sum of buffering intervals closed by onPlaybackResumed or finishPlay; finishPlay subtracts
     * it from the wall-clock play time.
     */
    private long mBufferingTotalTime;

    /**
     * mSeekStartTime is 0 when no seek is open; mSeekCount and mSeekTotalCostTime go into the
     * duration report, and mSeekCostTime holds the length of the last closed seek.
     */
    private long mSeekStartTime;
    private long mSeekCount;
    private long mSeekTotalCostTime;
    private long mSeekCostTime;

    /**
     * firstPlay keeps the constructor's trace id for the first session, and each later onPlayStart
     * makes a new one; isIdle is true whenever no session is open.
     */
    private boolean firstPlay = true;
    private boolean isIdle = true;
    /**
     * Set only by setExtensionInfo and cleared at the next first frame, so only one start-up
     * report is tagged as cold.
     */
    private boolean isColdPlay = false;

    /**
     * mLoopFlag links the end-of-playback event 6001 to the next restart event 2004; mLoopTime
     * counts loops for the loop duration and the play count.
     */
    private boolean mLoopFlag = false;
    private long mLoopStartTime;
    private int mLoopTime = 0;
    /**
     * One-based counters, so the first stall and the first reconnect are reported with 1 and
     * tagged "YES"; resetState returns both to 1.
     */
    private int mFrozenIndex = 1;
    private int mReconnectCountIndex = 1;
    private long mBufferingStartTime;
    private boolean mSeeking;

    private volatile String mPlayerType;
    private int mVideoWidth;
    private int mVideoHieght;
    private long mStatsPageStartTime;
    /**
     * Created on the first speed sample; each entry is "speed-fileType-timestamp", and resetState
     * clears the list.
     */
    private List<String> mDownloadSpeeds;
    /**
     * Maximum number of speed samples sent with a duration report; it is 0 until the task queued
     * by initDownloadInfoCount sets it, and while it is 0 no speed tag is sent.
     */
    private int mDownloadInfoReportCount;

    /**
     * 额外的上报tag
     */
    private Map<String, String> mExtraInfo;

    /**
     * 解码策略
     */
    private volatile int mForceUseDecoder = 0;
    /**
     * Preloaded byte count read by reportCacheSize for the current URL; -1 until it is read and
     * after resetDownloadMetrics.
     */
    private volatile long mPreloadCacheSize = -1;

    /**
     * Set from the totalBytes of a download update when they are positive; resetDownloadMetrics
     * sets it to 0, not back to -1.
     */
    private volatile long mTotalSize = -1;

    /**
     * 编码
     */
    private volatile String mEncodeType = "UNKNOWN";

    /**
     * 源文件的类型
     */
    private MTVodPlayerConstants.SourceFileType mSourceFileType = MTVodPlayerConstants.SourceFileType.VIDEO;

    /**
     * The player that is asked for its type, current position, duration, play info and debug info;
     * finishPlay and the event-code methods call it without a null check.
     */
    private IMTVodPlayer mIVodPlayer;

    //业务埋点
    /**
     * 页面类型
     */
    private String mTag;
    /**
     * traceId
     */
    private volatile String mTraceId;
    /**
     * 播放器唯一id
     */
    private volatile String mPlayerId;

    /**
     * Derived once in the constructor from the Activity found behind the passed context.
     */
    private String mPageName;

    /**
     * AB实验的Key
     */
    private String mABTestKey;

    /**
     * AB实验的Value
     */
    private String mABTestValue;

    /**
     * Reads the device UUID into the shared static field, derives the page name and the AB test
     * pair, and then queues the trace id, player id and sample cap on the executor, so mTraceId
     * and mPlayerId stay null until those tasks run.
     */
    public MTVodPlayerStatistic(Context context, IMTVodPlayer playAgent, String tag) {
        mContext = context.getApplicationContext();
        mIVodPlayer = playAgent;
        mStatsPageStartTime = System.currentTimeMillis();
        this.mTag = tag;
        deviceUuid = GetUUID.getInstance().getUUID(context);
        // Uses the passed context rather than mContext, because the application context is never
        // an Activity.
        mPageName = getPageName(findActivity(context));
        Pair<String, String> providerConfigPair = ABTestPlatformManager.getProviderConfigPair();
        mABTestKey = providerConfigPair.first;
        mABTestValue = providerConfigPair.second;
        initTraceId();
        initPlayerId();
        initDownloadInfoCount();
    }

    /**
     * Accepts only Integer and Long values; a null map, a missing key or any other type, such as
     * Double or String, yields defaultValue.
     */
    private long readNumber(Map<String, Object> params, String key, int defaultValue) {
        if (params == null) {
            return defaultValue;
        }
        Object object = params.get(key);
        if (object instanceof Integer) {
            return ((Integer) object).intValue();
        } else if (object instanceof Long) {
            return ((Long) object).longValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Called on the caller's thread before a task is queued, so common_time_millis records when
     * the report was requested, while MTLIVE_LOCAL_VOD_TIMESTAMP is taken later when the task
     * runs.
     */
    @NonNull
    private Map<String, String> createCommonMap() {
        String timeMillis = String.valueOf(System.currentTimeMillis());
        Map<String, String> commonMap = new HashMap<>();
        //公共字段封装
        commonMap.put(COMMON_TIME_MILLIS, timeMillis);
        return commonMap;
    }

    /**
     * Produces "vod_<uuid>_<tag>_<millis>_<n>" with n from 0 to 9999; the trace id and the player
     * id both come from separate calls to this method.
     */
    private String generateTraceId() {
        return "vod_" + deviceUuid + "_" + mTag + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(10000);
    }


    /**
     * Checks the context itself and then one level of ContextWrapper base context; a deeper
     * wrapper chain returns null, which getPageName turns into "UNKNOWN".
     */
    private Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            Context wrapBaseContext = contextWrapper.getBaseContext();
            if (wrapBaseContext instanceof Activity) {
                return (Activity) wrapBaseContext;
            }
        }
        return null;
    }

    /**
     * 公共模型 LiveCommonStatistics
     */
    private LiveCommonStatistics buildStatistics(String playUrl) {
        // Fills the shared statistics model: type VOD, source from the current player type or
        // UNKNOW when there is no player, the current time, the URL with its fallback, and a "WxH"
        // resolution.
        LiveCommonStatistics statistics = new LiveCommonStatistics();
        statistics.liveType = LiveConstant.MTLiveType.VOD;
        IMTVodPlayer player = mIVodPlayer;
        statistics.metricSource = player != null ? metricSource(player.getPlayerType()) : LiveConstant.MetricSource.UNKNOW;
        statistics.timestamp = System.currentTimeMillis();
        statistics.url = TextUtils.isEmpty(playUrl) ? mPlayUrl : playUrl;
        statistics.resolution = mVideoWidth + "x" + mVideoHieght;
        return statistics;
    }

    /**
     * 根据Activity和mrn参数确定pageName
     */
    private String getPageName(Activity activity) {
        // Without an Activity the result is "UNKNOWN"; without intent data or an mrn_biz parameter
        // it is the Activity class name; otherwise it is "rn|biz|entry|component", for example
        // "rn|a|b|c", and a missing entry or component appears as "null".
        String pageName;
        if (activity != null) {
            Uri data = activity.getIntent().getData();
            if (data != null) {
                String mrn_biz = data.getQueryParameter("mrn_biz");
                String type;
                String bundleName;
                String page;
                if (TextUtils.isEmpty(mrn_biz)) {
                    return activity.getClass().getName();
                } else {
                    type = "rn";
                    page = data.getQueryParameter("mrn_entry");
                    bundleName = data.getQueryParameter("mrn_component");
                }
                pageName = type + "|" + mrn_biz + "|" + page + "|" + bundleName;
            } else {
                return activity.getClass().getName();
            }
        } else {
            pageName = "UNKNOWN";
        }
        return pageName;
    }

    /**
     * Maps player types 1 to 4 to their metric sources and any other value to UNKNOW; onNetStatus
     * also uses the result's name as mPlayerType.
     */
    private LiveConstant.MetricSource metricSource(int playAgent) {
        switch (playAgent) {
            case 1:
                return LiveConstant.MetricSource.MT_VOD_PLAYER;
            case 2:
                return LiveConstant.MetricSource.TX_VOD_PLAYER;
            case 3:
                return LiveConstant.MetricSource.ANDROID_VOD_PLAYER;
            case 4:
                return LiveConstant.MetricSource.KS_VOD_PLAYER;
            default:
                return LiveConstant.MetricSource.UNKNOW;
        }
    }

    /**
     * 封装string类型
     */
    private Map<String, String> buildStringMap() {
        // Builds a new tag map on every call from the current field values, so each report carries
        // the page, trace, AB test, resolution, host, domain and codec values in effect when its
        // task runs.
        Map<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put(MTLIVE_BUSINESS_PAGE, mTag);
        stringHashMap.put(MTLIVE_VIDEO_PLAYER_TYPE, mPlayerType);
        stringHashMap.put(MTLIVE_VIDEO_FORM, mVideoForm);
        stringHashMap.put(MTLIVE_VIDEO_ENCODE_TYPE, mEncodeType);
        stringHashMap.put(MTLIVE_TRACE_ID, mTraceId);
        stringHashMap.put(MTLIVE_VIDEO_PLAYER_ID, mPlayerId);
        stringHashMap.put(MTLIVE_PAGE_NAME, mPageName);
        stringHashMap.put(MTLIVE_ABTEST_KEY, mABTestKey);
        stringHashMap.put(MTLIVE_ABTEST_VALUE, mABTestValue);

        stringHashMap.put("MTLIVE_RESOLUTION", mVideoWidth + "x" + mVideoHieght);
        stringHashMap.put("MTLIVE_HOST", mCdnStreamHost);
        stringHashMap.put("MTLIVE_DOMAIN", mDomain);
        stringHashMap.put("MTPLAYER_VIDEO_CODEC", videoCodec);
        stringHashMap.put(MTVOD_SOURCE_FILE_TYPE, mSourceFileType.getName());
        stringHashMap.put("MTLIVE_LOCAL_VOD_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        // Read into a local first, so a concurrent setExtraInfo cannot replace the map between the
        // null check and putAll.
        Map<String, String> extraInfo = mExtraInfo;
        if (extraInfo != null) {
            stringHashMap.putAll(extraInfo);
        }
        stringHashMap.put(MTLIVE_VIDEO_IS_PREFETCH, String.valueOf(false));
        return stringHashMap;
    }

    /**
     * 封装float类型
     */
    private Map<String, Float> buildBaseMetrics() {
        // CPU usage is sampled when the task runs, and the cached size and total size are sent
        // even while they still hold their -1 or 0 defaults.
        Map<String, Float> dataMap = new HashMap<>();
        dataMap.put(MTLIVE_CPU_APP, MtliveCpuUsedUtils.getAppCpuUsage());
        dataMap.put("MTLIVE_CPU_SYS", MtliveCpuUsedUtils.getSysCpuUsage());
        dataMap.put(MTLIVE_FPS, mFps);
        dataMap.put(MTLIVE_VIDEO_BITRATE, mBitrateVideo);
        dataMap.put(MTLIVE_AUDIO_BITRATE, mBitrateAudio);
        dataMap.put("MTLIVE_AV_SPEED", mNetSpeed);
        dataMap.put(MTLIVE_VIDEO_OUT_OF_DIFF_TIME, mAVDiff);
        dataMap.put("MTLIVE_LOCAL_VOD_TIMESTAMP", (float) System.currentTimeMillis());
        dataMap.put(MTLIVE_VIDEO_WIDTH, (float) mVideoWidth);
        dataMap.put(MTLIVE_VIDEO_HEIGHT, (float) mVideoHieght);
        dataMap.put(MTLIVE_VIDEO_CACHED_SIZE, (float) mPreloadCacheSize);
        dataMap.put(MTLIVE_VIDEO_TOTAL_SIZE, (float) mTotalSize);
        return dataMap;
    }

    /**
     * Converts the four boxed number types that isNumeric accepts; any other object, including
     * null, yields defaultValue.
     */
    private float toFloat(Object o, float defaultValue) {
        if (o instanceof Long) {
            return ((Long) o).longValue();
        }
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        if (o instanceof Float) {
            return (float) o;
        }
        if (o instanceof Double) {
            return ((Double) o).floatValue();
        }
        return defaultValue;
    }


    /**
     * 统计开始播放后的事件
     *
     * @param event 播放引擎事件，负数为错误码
     * @param param 额外参数
     */
    void onPlayEvent(IMTVodPlayer player, int event, Bundle param) {
        int reconnectErrCode = 0;
        // Progress events arrive often and are left out of the debug log; all other events are
        // logged with their bundle.
        if (event != 2005) {
            Log.d(TAG, String.format("[PLAY_EVENT] player:%s event: %d-%s  param:%s", player.toString(),
                    event, "", param.toString()));
        }
        // Any negative event is taken as an error code and reported as a play error; the switch
        // below is skipped for it.
        if (event < 0) {
            reportPlayError(event, mPlayUrl);
            return;
        }
        switch (event) {
            case 2003: {//首帧，上报起播耗时
                // Time from onPlayStart to the first frame; with mStartPlayTime 1000 and now 1850
                // the cost is 850, which lands in the buckets "From200To1000ms" and "200ms".
                long timeUsage = System.currentTimeMillis() - mStartPlayTime;
                // Queues a read of the phase costs and decoder name from the player's debug info.
                collectFirstFrameCosts();
                // The cold flag is cleared on the first frame after setExtensionInfo set it, so
                // only that one start-up report is tagged cold.
                if (isColdPlay) {
                    isColdPlay = false;
                    reportStartPlayDuration(timeUsage, mPlayUrl, true);
                } else {
                    reportStartPlayDuration(timeUsage, mPlayUrl, false);
                }
                // From this point stalls are tracked and a play error is reported with the started
                // value 3.
                mPlayStart = true;
                mFirstPlayTime = timeUsage;
                break;
            }
            case 2004://循环播放后重新开始
                // Reports the restart delay only when the end event 6001 set the flag, so a
                // restart event that arrives alone is ignored.
                if (mLoopFlag) {
                    mLoopFlag = false;
                    mPlayStart = true;
                    reportLoopPlayCost(System.currentTimeMillis() - mLoopStartTime, mPlayUrl);
                }
                break;
            case 2005://视频播放进度
                if (param != null) {
                    try {
                        // Keeps the largest progress seen, so seeking backwards does not lower the
                        // maximum sent with the duration report.
                        long progress = param.getInt("EVT_PLAY_PROGRESS_MS", 0);
                        if (progress > mMaxPlayProgress) {
                            mMaxPlayProgress = progress;
                        }
                    } catch (Throwable ignoredException) {
                    }
                }
                break;
            case 2006://开始缓冲
                // Opens a buffering interval that onPlaybackResumed or finishPlay closes.
                mBufferingStartTime = System.currentTimeMillis();
                break;
            case 2007://卡顿开始
                // Stalls count only after the first frame and outside a seek; the count goes out
                // when a stall starts and the duration when it ends.
                if (mPlayStart && !mSeeking) {
                    mFrozenFlag = true;
                    mFrozenCostTime = System.currentTimeMillis();
                    reportVideoFrozenCount(mFrozenIndex, mPlayUrl);
                    mFrozenIndex++;
                }
                break;
            case 2009://视频宽高，格式为 宽x高
                try {
                    // EVT_MSG is expected as "WxH", so "1280x720" gives width 1280 and height 720;
                    // missing parts or non-numeric text throw, and the exception is swallowed with
                    // the old size kept.
                    String sizeText = param.getString("EVT_MSG");
                    if (sizeText != null) {
                        String[] split = sizeText.split("x");
                        int width = Integer.parseInt(split[0]);
                        int height = Integer.parseInt(split[1]);
                        mVideoWidth = width;
                        mVideoHieght = height;
                    }
                } catch (Throwable ignoredException) {
                }
                break;
            case 2013://准备完成
                // Measured from mLoadStartTime, which updatePlayUrl sets when the URL is applied.
                reportVideoPreparedCost(System.currentTimeMillis() - mLoadStartTime, mPlayUrl);
                break;
            case 2014://卡顿结束
                if (mFrozenFlag && mPlayStart && !mSeeking) {
                    long frozenCost = System.currentTimeMillis() - mFrozenCostTime;
                    reportVideoFrozenDuration(frozenCost, mPlayUrl);
                    // The stall length is written back into the caller's bundle under EVT_PARAM1,
                    // so the caller sees the value that was just reported.
                    param.putLong("EVT_PARAM1", frozenCost);
                    mFrozenFlag = false;
                    mFrozenTotalCostTime = mFrozenTotalCostTime + (System.currentTimeMillis() - mFrozenCostTime);
                }
                break;
            case 2019://seek结束
                // Only a seek whose start was recorded is closed; mSeekCostTime keeps the length
                // of that one seek, and the total adds up every seek of the session.
                if (mSeekStartTime > 0) {
                    mSeeking = false;
                    mSeekTotalCostTime = mSeekTotalCostTime + (System.currentTimeMillis() - mSeekStartTime);
                    mSeekCostTime = System.currentTimeMillis() - mSeekStartTime;
                    mSeekStartTime = 0;
                }
                break;
            case 2103://重连
                try {
                    // The reconnect reason comes from EVT_ID; when it is missing or reading fails,
                    // 0 is reported.
                    reconnectErrCode = param.getInt("EVT_ID");
                } catch (Throwable e) {
                }
                // The first reconnect of a session is reported with index 1 and tagged "YES".
                reportReconnectCount(mReconnectCountIndex, reconnectErrCode, mPlayUrl);
                mReconnectCountIndex++;
                break;
            case 3011://开始渲染
                reportVideoRenderCost(System.currentTimeMillis() - mLoadStartTime, mPlayUrl);
                break;
            case 6001://视频播放结束，重新回到播放位置
                // Playback reached the end: stall tracking pauses until the restart event, and the
                // loop count grows for the duration and play-count reports.
                mPlayStart = false;
                mLoopFlag = true;
                mLoopStartTime = System.currentTimeMillis();
                mLoopTime++;
                break;
            case 10001://硬解创建失败，EVT_MSG为错误码
                try {
                    // A non-numeric or missing EVT_MSG throws and is swallowed, so no decoder
                    // failure is reported for that event.
                    reportMediaCodecCreateFailed(Integer.parseInt(param.getString("EVT_MSG")), mPlayUrl);
                } catch (Throwable e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * True from the first frame or a loop restart until the end event 6001 or resetState; it gates
     * stall tracking and the error value.
     */
    private boolean mPlayStart;

    /**
     * 播放继续
     */
    synchronized void onPlaybackResumed() {
        // Closes an open buffering interval; synchronized like onBufferingStart, so both methods
        // hold the same lock on this instance while they touch the buffering fields.
        if (mBufferingStartTime > 0) {
            long delta = System.currentTimeMillis() - mBufferingStartTime;
            mBufferingTotalTime = mBufferingTotalTime + delta;
            mBufferingStartTime = 0;
        }

        // A resume without a session start opens one with the current URL; after finishPlay or
        // resetState, mStartPlayTime is 0 again.
        if (mStartPlayTime <= 0) {
            onPlayStart(mPlayUrl);
        }
    }

    /**
     * 调用seekTo方法 业务埋点
     */
    void onSeekStart() {
        // Each call counts a new seek and restarts the seek clock, even if event 2019 has not
        // closed the previous one.
        mSeeking = true;
        mSeekStartTime = System.currentTimeMillis();
        mSeekCount++;
    }


    /**
     * 开始播放，若上一次播放未结束则先结束
     */
    void onPlayStart(String playUrl) {
        // Closes an open session first, so its duration and play count are reported and its state
        // reset before the new URL is applied.
        if (!isIdle) {
            finishPlay();
        }

        // The first session keeps the trace id queued by the constructor; every later start queues
        // a new one.
        if (!firstPlay) {
            initTraceId();
        }
        this.firstPlay = false;

        // An empty URL is ignored here, so the session keeps the previous mPlayUrl and
        // mLoadStartTime.
        updatePlayUrl(playUrl);
        mStartPlayTime = System.currentTimeMillis();
        isIdle = false;
        reportTotalPlayCount(mPlayUrl);
        //上报VOD_EVENT事件打点
        Map<String, Object> map = new HashMap<>();
        map.put("MTLIVE_NEED_REPORT", true);
        map.put("MTLIVE_LOCAL_VOD_TIMESTAMP", System.currentTimeMillis());
        // The code is built as a digit string and parsed; with player type 1 it is "020002" + "01"
        // + "01" + "4" = "02000201014", which parses to 2000201014, and the start event is then
        // reported through setExtensionInfo because MTLIVE_NEED_REPORT is true.
        map.put("MTLIVE_VOD_EVENT", Integer.parseInt(String.format(Locale.US, "%06d%02d%02d%01d", EVENT_CODE_SECOND, EVENT_VERSION, mIVodPlayer.getPlayerType(), EVENT_PLAYER_SUFFIX)));
        setExtensionInfo(map);
    }


    /**
     * finishPlay passes mLoopTime + 1, so a video that looped twice reports a count of 3.
     */
    public void reportPlayCount(final int playCount, final String playUrl) {
        Log.i(TAG, "reportPlayCount: " + playCount);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> metrics = buildBaseMetrics();
                metrics.put(MTLIVE_VIDEO_PLAY_COUNT, playCount * 1.0f);
                LiveCommonStatistics statistics = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, statistics, metrics, tagMap);
            }
        });
    }

    /**
     * Sends a count of 1 for each session start; onPlayStart calls it.
     */
    public void reportTotalPlayCount(final String playUrl) {
        Log.i(TAG, "reportPlayCount: ");
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> metrics = buildBaseMetrics();
                metrics.put(MTLIVE_VIDEO_PLAY_TOTAL_COUNT, 1f);
                LiveCommonStatistics statistics = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, statistics, metrics, tagMap);
            }
        });
    }

    /**
     * 用户有效播放时长:qos指标
     * 时长已剔除缓冲耗时和seek耗时，并带上最大播放进度
     */
    public void reportPlayDuration(final int duration, final int loopDuration, final String playUrl, final String[] downloadSpeeds, final long maxPlayDuration) {
        // The duration is wall-clock play time minus buffering and seek time, computed by
        // finishPlay; the task also adds the download sizes, the seek figures and the largest
        // progress from the fields as they are when it runs.
        Log.i(TAG, "reportPlayDuration: " + duration);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PLAY_DURATION, (float) duration);
                dataMap.put("MTLIVE_VIDEO_PLAY_DURATION_OLD", (float) loopDuration);
                dataMap.put(MTLIVE_VIDEO_DOWNLOAD_TOTAL_SIZE, (float) mDownloadTotalSize);
                dataMap.put(MTLIVE_VIDEO_BG_DOWNLOAD_TOTAL_SIZE, (float) mBgDownloadTotalSize);
                dataMap.put(MTLIVE_VIDEO_MAX_PLAY_DURATION, (float) maxPlayDuration);
                dataMap.put(MTLIVE_SEEK_COUNT, (float) mSeekCount);
                dataMap.put(MTLIVE_SEEK_DURATION, (float) mSeekTotalCostTime);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                int downloadInfoReportCount = mDownloadInfoReportCount;
                // Speed samples are sent only when there are some and the cap has been loaded;
                // they are joined with commas into one tag.
                if (downloadSpeeds != null && downloadSpeeds.length > 0 && downloadInfoReportCount > 0) {
                    String downloadSpeed = "";
                    //降样处理
                    if (downloadSpeeds.length > downloadInfoReportCount) {
                        // Picks evenly spaced samples when there are more than the cap: with 10
                        // samples and a cap of 4, scale is 2.5 and the indices are 0, 2, 5 and 7.
                        float scale = downloadSpeeds.length * 1.0f / downloadInfoReportCount;
                        for (int i = 0; i < downloadInfoReportCount; i++) {
                            int index = (int) (scale * i);
                            if (index >= downloadSpeeds.length) {
                                break;
                            }
                            downloadSpeed = TextUtils.isEmpty(downloadSpeed) ? downloadSpeeds[index] : (downloadSpeed + "," + downloadSpeeds[index]);
                        }
                    } else {
                        for (String value : downloadSpeeds) {
                            downloadSpeed = TextUtils.isEmpty(downloadSpeed) ? value : (downloadSpeed + "," + value);
                        }
                    }

                    tagMap.put(MTLIVE_VIDEO_DOWNLOAD_SPEED, downloadSpeed);
                }
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });

    }

    public void reportPlayError(final int errorCode, final String playUrl) {
        Log.i(TAG, "reportPlayErrorCount: " + errorCode);
        final Map<String, String> commonMap = createCommonMap();
        // A failure after the first frame is sent as 3 and a failure before it as 1; only the
        // value-1 case adds the phase costs, since then start-up never finished.
        final float playFailCount = mPlayStart ? 3f : 1f;
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PLAY_FAILED_COUNT, playFailCount);
                if (playFailCount == 1f) {
                    dataMap.putAll(buildCostMetrics());
                }
                dataMap.put(MT_VOD_PLAY_ERROR_CODE, (float) errorCode);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                // The decoder name and the forcing strategy are attached so that failures can be
                // grouped by decoder.
                tagMap.put(MTLIVE_VIDEO_DECODER_NAME, videoCodec);
                tagMap.put(MTLIVE_VIDEO_FORCE_USE_DECODER, String.valueOf(mForceUseDecoder));
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });

    }


    /**
     * playCount is the one-based reconnect index from onPlayEvent, and the index 1 is tagged as
     * the first reconnect.
     */
    public void reportReconnectCount(final int playCount, final int errorCode, final String playUrl) {
        Log.i(TAG, "reportPlayErrorCount: ");
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PLAY_RECONNECT_COUNT, (float) playCount);
                dataMap.put(MT_VOD_PLAY_ERROR_CODE, (float) errorCode);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                tagMap.put(MTLIVE_VIDEO_IS_FIRST_RECONNECT, isFirstCount(playCount));
                Log.i(TAG, "reportPlayErrorCount: tag = " + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * 预拉取统计
     */
    public void reportPreloadInfo(final String playUrl) {
        // Sends the foreground and background download sizes with the prefetch tag set to "true".
        Log.i(TAG, "reportPreloadInfo: ");
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_DOWNLOAD_TOTAL_SIZE, (float) mDownloadTotalSize);
                dataMap.put(MTLIVE_VIDEO_BG_DOWNLOAD_TOTAL_SIZE, (float) mBgDownloadTotalSize);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                tagMap.put(MTLIVE_VIDEO_IS_PREFETCH, String.valueOf(true));
                // Runs on the executor after dataMap has copied the sizes; the download counters
                // themselves are cleared later by the task that resetDownloadMetrics queues.
                resetState();
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    private long startLoadTime;

    /**
     * 耗时统计
     */
    public void reportStartPlayCost(final String playUrl) {
        // A startLoadTime of 0 means there is nothing to measure; it is cleared before queuing, so
        // it is reported once for each value that is set.
        if (startLoadTime == 0) {
            return;
        }
        final long start = startLoadTime;
        final long cost = System.currentTimeMillis() - start;
        startLoadTime = 0;
        Log.i(TAG, "reportStartPlayCost: " + cost);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_START_PLAY_COST, (float) cost);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * Static, so support for H265 is reported at most once per process across all instances; the
     * flag is set before the task is queued.
     */
    private static boolean h265Reported;

    public void reportSupportH265(final boolean isSupport) {
        Log.i(TAG, "reportSupportH265: ");
        if (h265Reported) {
            return;
        }
        h265Reported = true;
        Log.i(TAG, "reportSupportH265: isSupport = " + isSupport);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_H265_SUPPORT, isSupport ? 1f : 0f);
                LiveCommonStatistics cd = buildStatistics(null);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * frozenCount is the one-based stall index, so only the first stall of a session is tagged
     * "YES".
     */
    public void reportVideoFrozenCount(final int frozenCount, final String playUrl) {
        Log.i(TAG, "reportVideoFrozenCount: " + frozenCount);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PLAY_FROZEN_COUNT, (float) frozenCount);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                tagMap.put(MTLIVE_VIDEO_IS_FIRST_FROZEN, isFirstCount(frozenCount));
                Log.i(TAG, "reportVideoFrozenCount: tag" + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * The stall length arrives as a float even though callers compute it from long millisecond
     * differences.
     */
    public void reportVideoFrozenDuration(final float frozenTime, final String playUrl) {
        Log.i(TAG, "reportVideoFrozenDuration: " + frozenTime);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PLAY_FROZEN_DURATION, frozenTime);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * The cost runs from the URL being applied to the prepared event 2013.
     */
    public void reportVideoPreparedCost(final float preparedCost, final String playUrl) {
        Log.i(TAG, "reportVideoPreparedCost: " + preparedCost);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PREPARED_COST, preparedCost);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);

                Log.i(TAG, "reportVideoPreparedCost: " + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * The cost runs from the URL being applied to the render event 3011.
     */
    public void reportVideoRenderCost(final float renderCost, final String playUrl) {
        Log.i(TAG, "reportVideoRenderCost: " + renderCost);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_RENDER_COST, renderCost);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);

                Log.i(TAG, "reportVideoRenderCost: " + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * Clears the session timing, counters and phase costs at once, and leaves the trace and player
     * ids unchanged; the download and stream figures are cleared by a queued task, so reports
     * queued before it still see the old values.
     */
    void resetState() {
        mPlayStart = false;
        isColdPlay = false;
        mFrozenFlag = false;
        mFirstPlayTime = 0;
        dnsCostMs = 0;
        httpLinkCostMs = 0;
        openStreamCostMs = 0;
        parseStreamCostMs = 0;
        videoDecodeCostMs = 0;
        mLoopStartTime = 0;
        mBufferingStartTime = 0;
        mBufferingTotalTime = 0;
        mSeekEndTime = 0;
        mFrozenCostTime = 0;
        mFrozenTotalCostTime = 0;
        mLoopFlag = false;
        mSeeking = false;
        mSeekCostTime = 0;
        mSeekStartTime = 0;
        mLoopTime = 0;
        mReconnectCountIndex = 1;
        mFrozenIndex = 1;
        mLoadStartTime = 0;
        mStartPlayTime = 0;
        // Read into a local, so the list seen by the null check is the one that gets cleared.
        List<String> downloadSpeeds = mDownloadSpeeds;
        if (downloadSpeeds != null) {
            downloadSpeeds.clear();
        }
        resetDownloadMetrics();
    }

    /**
     * 封装cost类型
     */
    @NonNull
    Map<String, Float> buildCostMetrics() {
        // When merged after buildBaseMetrics, the bitrate and fps from getPlayInfo replace the
        // onNetStatus values; both are parsed before either is stored, so a missing or non-numeric
        // key throws and neither value is added.
        Map<String, Float> dataMap = new HashMap<>();
        dataMap.put(MTLIVE_VIDEO_DNS_RESOLUTION_COST, (float) dnsCostMs);
        dataMap.put(MTLIVE_VIDEO_HTTP_LINKAGE_COST, (float) httpLinkCostMs);
        dataMap.put(MTLIVE_VIDEO_OPEN_STREAM_COST, (float) openStreamCostMs);
        dataMap.put(MTLIVE_VIDEO_PARSING_STREAM_COST, (float) parseStreamCostMs);
        dataMap.put(MTLIVE_VIDEO_VIDEO_DECODE_COST, (float) videoDecodeCostMs);
        try {
            Map<?, ?> playInfo = mIVodPlayer.getPlayInfo();
            if (playInfo != null) {
                float bitrate = Float.parseFloat(playInfo.get("COMMON_INFO_BITRATE").toString());
                float fps = Float.parseFloat(playInfo.get("COMMON_INFO_FPS").toString());
                dataMap.put(MTLIVE_VIDEO_BITRATE, bitrate);
                dataMap.put(MTLIVE_FPS, fps);
            }
        } catch (Throwable ignored) {
        }
        return dataMap;
    }

    /**
     * 读取首帧各阶段耗时和解码信息
     */
    void collectFirstFrameCosts() {
        // Checked again inside the task, because the task runs later on the executor.
        if (mIVodPlayer == null) {
            return;
        }
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mIVodPlayer == null) {
                    return;
                }
                try {
                    Map<String, Object> debugInfo = mIVodPlayer.getDebugInfo();
                    if (debugInfo == null) {
                        return;
                    }
                    Object videoCodecInfo = debugInfo.get("DEBUG_INFO_VDEC_INFO");
                    if (videoCodecInfo instanceof String) {
                        // Only a decoder string containing "hevc" changes the encode type; any
                        // other string leaves the value taken from the URL.
                        if (videoCodecInfo.toString().contains("hevc")) {
                            mEncodeType = "H265";
                        }
                        videoCodec = videoCodecInfo.toString();
                    }
                    // Each phase cost comes from the player's debug info, and -1 is used when a
                    // key is missing or not an Integer or Long.
                    dnsCostMs = readNumber(debugInfo, "DEBUG_INFO_FIRST_FRAME_DNS_COST", -1);
                    httpLinkCostMs = readNumber(debugInfo, "DEBUG_INFO_FIRST_FRAME_HTTP_LINK_COST", -1);
                    openStreamCostMs = readNumber(debugInfo, "DEBUG_INFO_FIRST_FRAME_OPEN_STREAM_COST", -1);
                    parseStreamCostMs = readNumber(debugInfo, "DEBUG_INFO_FIRST_FRAME_PARSE_STREAM_COST", -1);
                    videoDecodeCostMs = readNumber(debugInfo, "DEBUG_INFO_FIRST_FRAME_VIDEO_DECODE_COST", -1);

                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Builds display strings from the current fields, for example "1280*720,1500.0kbs,30.0fps" for
     * the metadata entry; a bitrate that is not positive is shown as 0.0.
     */
    public Map<String, Object> buildDebugInfo() {
        Map<String, Object> data = new HashMap<>();
        float bitrate = mTotalBitrate > 0 ? mTotalBitrate : 0.0f;
        data.put("DEBUG_INFO_METADATA", mVideoWidth + "*" + mVideoHieght + ","
                + bitrate + "kbs," + mFps + "fps");
        StringBuffer bitrateMessageBuffer = new StringBuffer();
        bitrateMessageBuffer.append(";");
        bitrateMessageBuffer.append(" DNS:");
        bitrateMessageBuffer.append(dnsCostMs);
        bitrateMessageBuffer.append("ms;");
        bitrateMessageBuffer.append(" HTTP:");
        bitrateMessageBuffer.append(httpLinkCostMs);
        bitrateMessageBuffer.append("ms;");
        bitrateMessageBuffer.append(" 打开流:");
        bitrateMessageBuffer.append(openStreamCostMs);
        bitrateMessageBuffer.append("ms;");
        bitrateMessageBuffer.append(" 探测流:");
        bitrateMessageBuffer.append(parseStreamCostMs);
        bitrateMessageBuffer.append("ms;");
        bitrateMessageBuffer.append(" 解码:");
        bitrateMessageBuffer.append(videoDecodeCostMs);
        bitrateMessageBuffer.append("ms;");
        // The difference between the two game costs is shown only when both have been set to
        // positive values.
        if (gameClickTabFirstCardCostMs > 0 && gameFirstCardCostMs > 0) {
            bitrateMessageBuffer.append(" bu耗时:");
            bitrateMessageBuffer.append(gameClickTabFirstCardCostMs - gameFirstCardCostMs);
            bitrateMessageBuffer.append("ms;");
        }
        if (gameFirstCardCostMs > 0) {
            bitrateMessageBuffer.append(" buPlay耗时:");
            bitrateMessageBuffer.append(gameFirstCardCostMs);
            bitrateMessageBuffer.append("ms;");
        }
        data.put("DEBUG_INFO_FIRST_SCREEN", mFirstPlayTime + "ms" + bitrateMessageBuffer);
        data.put("DEBUG_INFO_DOWNLOAD_SPEED", mNetSpeed + "kB/s");
        data.put("DEBUG_INFO_SEEK_COST", mSeekCostTime + "ms");
        // mFrozenIndex starts at 1 and grows by one per stall, so subtracting 1 gives the number
        // of stalls in this session.
        data.put("DEBUG_INFO_BUFFERING", (mFrozenIndex - 1) + "," + mFrozenTotalCostTime + "ms");
        // The audio and video bitrates are divided by 1000 for display; while unset they show
        // -0.001.
        data.put("DEBUG_INFO_ADEC_INFO", " , ," + mBitrateAudio / 1000.0f + "kbs, hz, channel");
        data.put("DEBUG_INFO_VDEC_INFO", " , ," + mBitrateVideo / 1000.0f + "kbs");
        return data;
    }

    /**
     * Positive totalBytes replace mTotalSize; positive downloadBytes add to the session total and
     * also to the background total when the app is in the background.
     */
    public void onDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo != null && downloadInfo.totalBytes > 0) {
            mTotalSize = downloadInfo.totalBytes;
        }
        if (downloadInfo != null && downloadInfo.downloadBytes > 0) {
            //读取大小累加
            mDownloadTotalSize += downloadInfo.downloadBytes;
            if (MTVodEnv.getInstance().isInBackground()) {
                mBgDownloadTotalSize += downloadInfo.downloadBytes;
            }
            if (downloadInfo.timeCost > 0) {
                // Integer division: 50000 bytes with a timeCost of 100 give 500, stored as
                // "500-<fileType>-<millis>"; a timeCost of 0 or less adds no sample and leaves
                // mNetSpeed unchanged.
                long speed = downloadInfo.downloadBytes / downloadInfo.timeCost;
                mNetSpeed = speed;
                if (mDownloadSpeeds == null) {
                    mDownloadSpeeds = new ArrayList<>();
                }
                mDownloadSpeeds.add(speed + "-" + downloadInfo.fileType + "-" + System.currentTimeMillis());
            }
        } else {
            // An update without downloaded bytes, or a null update, sets the speed to 0.
            mNetSpeed = 0.0f;
        }
    }

    /**
     * Sends the cost with the phase costs, both bucket labels and the decoder tags, like
     * reportStartPlayDuration but under the enter-first-frame key.
     */
    public void reportEnterFirstFrameDuration(final float cost, final String playUrl) {
        Log.i(TAG, "reportEnterFirstFrameDuration: " + cost);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_ENTER_FIRST_FRAME, cost);
                dataMap.putAll(buildCostMetrics());
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                tagMap.put(MTLIVE_VIDEO_START_PLAY_COST_LEVEL, startPlayCostLevel(cost));
                tagMap.put(MTLIVE_VIDEO_NOT_PLAY_COST_LEVEL, notPlayCostLevel(cost));
                tagMap.put(MTLIVE_VIDEO_DECODER_NAME, videoCodec);
                tagMap.put(MTLIVE_VIDEO_FORCE_USE_DECODER, String.valueOf(mForceUseDecoder));
                Log.i(TAG, "reportEnterFirstFrameDuration: tag = " + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * 单独一个通用版上报，不用每个都要去写
     */
    public void reportEventCost(final int event, final long cost) {
        Log.i(TAG, "reportEventCost: event: " + event + ", cost: " + cost);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTVOD_EVENT_ID, (float) event);
                dataMap.put(MTVOD_EVENT_COST, (float) cost);
                LiveCommonStatistics cd = buildStatistics(mPlayUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * 特殊业务需求自定义上报字段
     */
    void setExtensionInfo(final Map<String, Object> extensionInfo) {
        // The timestamp map is taken before the null check, so a null map only logs and returns.
        Log.i(TAG, "setExtensionInfo: " + (extensionInfo == null ? "null" : extensionInfo.toString()));
        final Map<String, String> commonInfo = createCommonMap();
        if (extensionInfo == null) {
            return;
        }
        // The three game values are read only when the first-card key is present; readNumber turns
        // a missing or non-integer value into -1.
        if (extensionInfo.containsKey(GAME_VIDEO_START_PLAY_COST_NEW_FIRST_CARD)) {
            gameFirstCardCostMs = readNumber(extensionInfo, GAME_VIDEO_START_PLAY_COST_NEW_FIRST_CARD, -1);
            gameClickTabFirstCardCostMs = readNumber(extensionInfo, GAME_VIDEO_START_PLAY_COST_NEW_CLICK_TAB_FIRST_CARD, -1);
            gameIsFirstVideo = readNumber(extensionInfo, GAME_VIDEO_IS_FIRST_VIDEO, -1);
        }

        // The cold flag changes only when the map holds a Boolean under "isColdPlay"; otherwise
        // the previous value stays.
        Object isColdPlayObject = extensionInfo.get("isColdPlay");
        if (isColdPlayObject instanceof Boolean) {
            isColdPlay = (Boolean) isColdPlayObject;
        }

        Object needReportObject = extensionInfo.get("MTLIVE_NEED_REPORT");
        boolean needReport = false;
        if (needReportObject instanceof Boolean) {
            needReport = (Boolean) needReportObject;
        }
        // Nothing is sent unless MTLIVE_NEED_REPORT holds Boolean true; the map is iterated later
        // inside the task.
        if (needReport) {
            REPORT_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Float> dataMap = buildBaseMetrics();
                    Map<String, String> tagMap = buildStringMap();
                    tagMap.putAll(commonInfo);
                    for (Map.Entry<String, Object> entry : extensionInfo.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (key != null && value != null) {
                            // Numbers are sent both as a float metric and as a string tag, so
                            // 2000201014 appears as a metric and as the tag "2000201014"; Booleans
                            // such as MTLIVE_NEED_REPORT are neither numeric nor String and are
                            // skipped.
                            if (isNumeric(value)) {
                                dataMap.put(key, toFloat(value, -1));
                                tagMap.put(key, String.valueOf(value));
                            } else if (value instanceof String) {
                                try {
                                    String ret = (String) value;
                                    // Entries are put after the built-in tags, so a key that
                                    // matches one of them replaces its value.
                                    tagMap.put(entry.getKey(), ret);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    LiveCommonStatistics cd = buildStatistics(mPlayUrl);
                    CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
                }
            });

        }
    }

    public void reportFirstFrameDuration(final float cost, final String playUrl) {
        Log.i(TAG, "reportFirstFrameDuration: " + cost);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_FIRST_VIDEO_FRAME, cost);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }


    /**
     * The play source is sent as 2.0 when a cache was hit and as 1.0 otherwise.
     */
    public void reportHashPlayCache(final boolean hashCache, final String playUrl) {
        Log.i(TAG, "reportHashPlayCache: " + hashCache);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_PLAY_SOURCE, hashCache ? 2.0F : 1.0F);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * loopTime is the delay between the end event 6001 and the restart event 2004.
     */
    public void reportLoopPlayCost(final float loopTime, final String playUrl) {
        Log.i(TAG, "reportFirstFrameDuration: " + loopTime);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_LOOP_PLAY_COST, loopTime);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                Log.i(TAG, "reportFirstFrameDuration: " + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }

    /**
     * Sends the start-up cost with the phase costs, both bucket labels, the decoder tags and the
     * cold flag passed in by onPlayEvent.
     */
    public void reportStartPlayDuration(final float startPlayCost, final String playUrl, final boolean isColdPlay) {
        Log.i(TAG, "reportFirstFrameDuration: " + startPlayCost);
        final Map<String, String> commonMap = createCommonMap();
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_START_PLAY_COST, startPlayCost);
                dataMap.putAll(buildCostMetrics());
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                tagMap.put(MTLIVE_VIDEO_FORCE_USE_DECODER, String.valueOf(mForceUseDecoder));
                tagMap.put(MTLIVE_VIDEO_START_PLAY_COST_LEVEL, startPlayCostLevel(startPlayCost));
                tagMap.put(MTLIVE_VIDEO_NOT_PLAY_COST_LEVEL, notPlayCostLevel(startPlayCost));
                tagMap.put(MTLIVE_VIDEO_DECODER_NAME, videoCodec);
                tagMap.put("isColdPlay", String.valueOf(isColdPlay));

                Log.i(TAG, "reportFirstFrameDuration: values = " + dataMap.toString());
                Log.i(TAG, "reportFirstFrameDuration: tag = " + tagMap.toString());
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
                // The static flag is set inside the task, so the device info goes out once per
                // process, after the first start-up report that runs.
                if (!deviceInfoReported) {
                    deviceInfoReported = true;
                    reportDeviceInfo();
                }
            }
        });
    }

    /**
     * Static and shared by all instances; it is set only by the task in reportStartPlayDuration.
     */
    private static boolean deviceInfoReported;

    /**
     * 硬解失败
     */
    public void reportMediaCodecCreateFailed(final int errorCode, final String playUrl) {
        Log.i(TAG, "reportMediaCodecCreateFailed: " + errorCode);
        final Map<String, String> commonMap = createCommonMap();

        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Float> dataMap = buildBaseMetrics();
                dataMap.put(MTLIVE_VIDEO_CREATE_MEDICCODEC_FAILED, (float) errorCode);
                LiveCommonStatistics cd = buildStatistics(playUrl);
                Map<String, String> tagMap = buildStringMap();
                tagMap.putAll(commonMap);
                CommonReportUtils.reportMetrics(mContext, cd, dataMap, tagMap);
            }
        });
    }


    /**
     * 开始前，埋点上报
     */
    void sendStartEvent() {
        //上报VOD_EVENT事件打点
        Map<String, Object> map = new HashMap<>();
        // Same mechanism as onPlayStart but with the first event code; with player type 2 the
        // string is "02000101024", which parses to 2000101024.
        map.put("MTLIVE_NEED_REPORT", true);
        map.put("MTLIVE_LOCAL_VOD_TIMESTAMP", System.currentTimeMillis());
        map.put("MTLIVE_VOD_EVENT", Integer.parseInt(String.format(Locale.US, "%06d%02d%02d%01d", EVENT_CODE_FIRST, EVENT_VERSION, mIVodPlayer.getPlayerType(), EVENT_PLAYER_SUFFIX)));
        setExtensionInfo(map);
    }


    /**
     * 网络质量回调
     */
    void onNetStatus(IMTVodPlayer player, Bundle param) {
        // Missing keys become -1 through toFloat; a throw inside the try leaves the fields
        // assigned before it updated and the rest unchanged.
        Log.d(TAG, String.format("[NET_STATUS] player:%s   param:%s", player.toString(), param.toString()));
        try {
            mAVDiff = toFloat(param.get("AVDIFF"), -1);
            mFps = toFloat(param.get("VIDEO_FPS"), -1);
            mTotalBitrate = toFloat(param.get("BITRATE"), -1);
            mBitrateVideo = toFloat(param.get("VIDEO_BITRATE"), -1);
            mBitrateAudio = toFloat(param.get("AUDIO_BITRATE"), -1);
            IMTVodPlayer vodPlayer = mIVodPlayer;
            // For player type 4 the speed is not taken from the status bundle, so the value set by
            // onDownloadInfo stays.
            if (vodPlayer != null && vodPlayer.getPlayerType() != 4) {
                mNetSpeed = toFloat(param.get("NET_SPEED"), -1);
            }
            // Missing width or height keys set the size to -1, which replaces a size that event
            // 2009 had set.
            mVideoWidth = (int) toFloat(param.get("VIDEO_WIDTH"), -1);
            mVideoHieght = (int) toFloat(param.get("VIDEO_HEIGHT"), -1);
            mPlayerType = metricSource(player.getPlayerType()).getName();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 播放结束，上报播放时长和播放次数
     */
    void finishPlay() {
        long endTime = System.currentTimeMillis();
        // A positive mSeekEndTime replaces the current time as the session end for the buffering,
        // seek and play-time sums.
        if (mSeekEndTime > 0) {
            endTime = mSeekEndTime;
        }
        isIdle = true;
        // Closes a stall that is still open, so its length is reported and added to the total
        // before the state is reset.
        if (mFrozenFlag && mPlayStart && !mSeeking) {
            reportVideoFrozenDuration(System.currentTimeMillis() - mFrozenCostTime, mPlayUrl);
            mFrozenFlag = false;
            mFrozenTotalCostTime = mFrozenTotalCostTime + (System.currentTimeMillis() - mFrozenCostTime);
            Log.i(TAG, "lp_load: " + mFrozenCostTime + ":" + (System.currentTimeMillis()) + "==" + mFrozenTotalCostTime);
        }

        int playDuration = mIVodPlayer.getCurrentPosition();
        // Counts the finished loops at full length: a position of 3000 after 2 loops of a 10000 ms
        // video gives 23000.
        int loopDuration = playDuration + mLoopTime * mIVodPlayer.getDuration();
        // An open buffering interval is closed at endTime, so it is subtracted from the play time.
        if (mBufferingStartTime > 0) {
            long delta = endTime - mBufferingStartTime;
            mBufferingTotalTime = mBufferingTotalTime + delta;
            mBufferingStartTime = 0;
        }

        int playTime;
        // An open seek is closed at endTime and added to the seek total that the duration report
        // subtracts.
        if (mSeekStartTime > 0) {
            mSeekTotalCostTime = mSeekTotalCostTime + (endTime - mSeekStartTime);
            mSeekCostTime = endTime - mSeekStartTime;
            mSeekStartTime = 0;
        }
        if (mStartPlayTime > 0) {
            // With a start at 1000, an end at 11000, 2000 of buffering and 1000 of seeking,
            // playTime is 7000.
            playTime = (int) (endTime - mStartPlayTime - mBufferingTotalTime - mSeekTotalCostTime);
        } else {
            playTime = 0;
        }

        // The duration is reported only when one of the two measures is positive, while the play
        // count is always reported.
        if (loopDuration > 0 || playTime > 0) {
            List<String> speeds = mDownloadSpeeds;
            String[] downloadSpeeds = speeds == null ? null : speeds.toArray(new String[]{});
            reportPlayDuration(playTime, loopDuration, mPlayUrl, downloadSpeeds, mMaxPlayProgress);
        }
        reportPlayCount(mLoopTime + 1, mPlayUrl);
        // Reset comes last, because the report calls above take the URL and counters from the
        // fields now and queue tasks that read the rest later.
        resetState();
    }

    /**
     * Synchronized with onPlaybackResumed on the same instance; event 2006 in onPlayEvent sets the
     * same field without the lock.
     */
    synchronized void onBufferingStart() {
        mBufferingStartTime = System.currentTimeMillis();
    }

    /**
     * Upper bounds are inclusive: 100 gives "LessThan100ms", 150 gives "From100To200ms" and 1001
     * gives "MoreThan1000ms".
     */
    private String startPlayCostLevel(float costTime) {
        if (costTime <= 100) {
            return "LessThan100ms";
        } else if (costTime <= 200) {
            return "From100To200ms";
        } else if (costTime <= 1000) {
            return "From200To1000ms";
        } else {
            return "MoreThan1000ms";
        }
    }

    /**
     * Each label names the lower bound of its bucket: 150 gives "100ms", 1500 gives "1000ms",
     * 25000 gives "20000ms", and anything up to 100 gives "OTHER".
     */
    private String notPlayCostLevel(float costTime) {
        if (costTime <= 100) {
            return "OTHER";
        } else if (costTime <= 200) {
            return "100ms";
        } else if (costTime <= 1000) {
            return "200ms";
        } else if (costTime <= 2000) {
            return "1000ms";
        } else if (costTime <= 5000) {
            return "2000ms";
        } else if (costTime <= 10 * 1000) {
            return "5000ms";
        } else if (costTime <= 20 * 1000) {
            return "10000ms";
        } else {
            return "20000ms";
        }
    }

    /**
     * 是否首次
     */
    private String isFirstCount(int count) {
        // Only a count of exactly 1 is "YES"; every other value, including 0, is "NO".
        if (count == 1) {
            return "YES";
        } else {
            return "NO";
        }
    }

    private boolean isNumeric(Object obj) {
        // Accepts the same four types that toFloat converts, so setExtensionInfo sends no number
        // as -1 through a type mismatch.
        if (obj instanceof Long || obj instanceof Integer || obj instanceof Float || obj instanceof Double) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Loaded on the executor, so reportPlayDuration sees 0 and sends no speed tag until this task
     * has run.
     */
    void initDownloadInfoCount() {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mDownloadInfoReportCount = MTVodPlayerEngineSelector.getInstance().getDownloadInfoReportCount();
            }
        });
    }

    /**
     * Clears the stream, size, seek and progress figures in a queued task, after the report tasks
     * queued before it.
     */
    void resetDownloadMetrics() {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Chained assignment sets all five float figures to -1 in one statement.
                mFps = mBitrateVideo = mBitrateAudio = mNetSpeed = mTotalBitrate = -1;
                mVideoHieght = mVideoWidth = 0;
                mCdnStreamHost = "UNKNOWN";
                mMaxPlayProgress = 0;
                mPreloadCacheSize = -1;
                mDownloadTotalSize = 0;
                mBgDownloadTotalSize = 0;
                mTotalSize = 0;
                mSeekTotalCostTime = 0;
                mSeekCount = 0;
            }
        });
    }

    /**
     * When positive, finishPlay uses it as the session end time; resetState clears it to 0.
     */
    private long mSeekEndTime;

    /**
     * Form label set through setVideoForm and sent by buildStringMap under MTLIVE_VIDEO_FORM.
     */
    private volatile String mVideoForm;

    /**
     * Keeps the given map itself; later changes the caller makes to it appear in later reports.
     */
    public void setExtraInfo(Map<String, String> extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    void setVideoForm(String form) {
        this.mVideoForm = form;
    }

    void setForceUseDecoder(int decoder) {
        this.mForceUseDecoder = decoder;
    }

    public void setSourceFileType(MTVodPlayerConstants.SourceFileType fileType) {
        this.mSourceFileType = fileType;
    }

    /**
     * An empty URL, or one that matches none of the patterns, leaves mCdnStreamHost at its current
     * value.
     */
    void updateCdnHost(final String playUrl) {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(playUrl)) {
                    return;
                }
                if (playUrl.contains("vod-tx.cdn.example") || playUrl.contains("vod.cdn.example")) {
                    mCdnStreamHost = "TX-CLOUD";
                } else if (playUrl.contains("vod-ks.cdn.example")) {
                    mCdnStreamHost = "KS-CLOUD";
                } else if (playUrl.contains("vod-kuai.cdn.example")) {
                    mCdnStreamHost = "KUAI-CLOUD";
                } else if (playUrl.contains("vod-hw.cdn.example")) {
                    mCdnStreamHost = "HW-CLOUD";
                }
            }
        });
    }

    /**
     * 更新播放地址
     */
    void updatePlayUrl(String playUrl) {
        // An empty URL returns before any field changes, so neither mLoadStartTime nor the encode
        // type is updated.
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        mPlayUrl = playUrl;
        // The encode type is guessed from the URL here, and collectFirstFrameCosts can later
        // change it to H265 from the decoder info.
        if (playUrl.contains("_h265")) {
            setEncodeType(H265);
        } else {
            setEncodeType(H264);
        }

        reportCacheSize();

        try {
            // The host is parsed on the caller's thread and stored by a queued task; if parsing
            // throws, mDomain keeps its previous value.
            final String domain = Uri.parse(playUrl).getHost();
            REPORT_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mDomain = domain;
                }
            });
        } catch (Throwable ignored) {

        }

        // The load clock starts after the other update tasks are queued; the prepared and render
        // costs are measured from here.
        mLoadStartTime = System.currentTimeMillis();
        updateCdnHost(playUrl);
    }

    void setEncodeType(final String encodeType) {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mEncodeType = encodeType;
            }
        });
    }

    /**
     * Asks MTVodPlayerFactory for a preload object on every call and reads mPlayUrl when the task
     * runs; the size is printed only when the engine config is enabled.
     */
    void reportCacheSize() {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                IMTVodPreload preload = MTVodPlayerFactory.createPreload(mContext, mTag);
                if (preload != null) {
                    mPreloadCacheSize = preload.getPreloadedSize(mPlayUrl);
                    if (MTLiveEngineEx.getInstance().isConfigEnabled()) {
                        System.out.println("MTVodPlayerStatistic:cacheSize:" + mPreloadCacheSize + "  url = " + mPlayUrl);
                    }
                }
            }
        });
    }

    /**
     * Uses the same generator as the trace id in its own task, so the player id has the same form,
     * with its own time and random number.
     */
    void initPlayerId() {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mPlayerId = generateTraceId();
            }
        });
    }

    void initTraceId() {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mTraceId = generateTraceId();
            }
        });
    }

    /**
     * Returns -1 until the cache size task has run, and again after resetDownloadMetrics.
     */
    public long getCacheSize() {
        return mPreloadCacheSize;
    }


    /**
     * Lint-time constraint that limits parameters annotated with ErrType to TYPE_ONE, TYPE_TWO or
     * TYPE_THREE; it has source retention and does not exist at runtime.
     */
    @IntDef(value = {TYPE_ONE, TYPE_TWO, TYPE_THREE})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ErrType {
    }

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;


    /**
     * Sends the count through reportMap under the "MTVodPlayer-PlayerCount" key with the passed
     * context rather than mContext, and the business id is sent as "null" when bizType is null.
     */
    void logVideoPlayerCount(Context context, final int count, final String bizType) {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                Log.i(TAG, "logVideoPlayerCount: " + count);
                hashMap.put("MTVodPlayer-PlayerCount", String.valueOf(count));
                hashMap.put("BUSINESS_ID", String.valueOf(bizType));
                CommonReportUtils.reportMap(context, hashMap, "MTVodPlayer-PlayerCount");
            }
        });
    }

    /**
     * Sends the display and memory figures read from DeviceInfo, plus the fixed version string
     * "1.0", as tags with an empty metric map.
     */
    public void reportDeviceInfo() {
        REPORT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put(MTVOD_DEVICE_INFO_HDR, String.valueOf(DeviceInfo.isHdr2(mContext)));
                map.put(MTVOD_DEVICE_INFO_FPS, String.valueOf(DeviceInfo.getRefreshRate2(mContext)));
                map.put(MTVOD_DEVICE_INFO_SCREEN_WIDTH, String.valueOf(DeviceInfo.getScreenWidth(mContext)));
                map.put(MTVOD_DEVICE_INFO_SCREEN_HEIGHT, String.valueOf(DeviceInfo.getScreenHeight(mContext)));
                map.put(MTVOD_DEVICE_INFO_RAM, String.valueOf(DeviceInfo.getTotalMemMb(mContext)));
                map.put(MTVOD_DEVICE_INFO_PLAYER_VERSION, "1.0");
                Log.i(TAG, "reportDeviceInfo: " + map.toString());
                LiveCommonStatistics cd = buildStatistics(mPlayUrl);
                CommonReportUtils.reportMetrics(mContext, cd, new HashMap<String, Float>(), map);
            }
        });
    }
}
