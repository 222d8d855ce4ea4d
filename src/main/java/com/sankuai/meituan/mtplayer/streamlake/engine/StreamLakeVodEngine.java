/*
 * Sets up the media player kit once per process and connects it to the player library's shared
 * utilities. The static ksInit runs the kit setup under double-checked locking and records start
 * and end times. It then installs a network-quality provider and a cache-size provider, both of
 * which call into the kit. The instance side returns the native library list and, on init, listens
 * for log-config changes so kit logs are forwarded once reporting is switched on.
 * reportLicenseRegister sends the recorded timings at most once per process.
 */
package com.sankuai.meituan.mtplayer.streamlake.engine;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.kwai.video.cache.AwesomeCache;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerCache;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerConfig;
import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerLogListener;
import com.sankuai.meituan.mtlive.core.DynLoaderLiveEngine;
import com.sankuai.meituan.mtlive.core.LiveInitProvider;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;
import com.sankuai.meituan.mtlive.core.log.LogHornManager;
import com.sankuai.meituan.mtlive.core.log.LogUtils;
import com.sankuai.meituan.mtplayer.streamlake.StreamLakeUtil;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.utils.NetworkQualityUtil;
import com.sankuai.meituan.player.vodlibrary.utils.VideoCacheUtil;

import java.util.HashMap;

public class StreamLakeVodEngine extends DynLoaderLiveEngine {
    private static final String TAG = "StreamLakeEngine";

    /**
     * Both flags are volatile so that the unlocked checks in ksInit and registerLogListener see
     * writes made by other threads.
     */
    private volatile static boolean logListenerRegistered = false;
    private volatile static boolean initialized = false;
    /**
     * Read and written only inside the static synchronized reportLicenseRegister, so the class
     * lock guards it without volatile.
     */
    private static boolean reportRegistered = false;
    // 埋点
    private static long startTime = 0;
    private static long endTime = 0;

    private Context appContext = null;
    private LiveInitProvider initProvider;

    /**
     * getSoLibraries returns this same array each time, so a change made by a caller persists for
     * later calls.
     */
    private String[] soLibraries = new String[]{"ffmpeg","c++_shared","cpu-info","aegon","hodor","cjson","AemonPlayer"};
    /**
     * The fast unlocked check returns once setup has finished. The re-check under the lock stops a
     * thread that waited on the lock from running the kit setup a second time. Only the thread
     * that performed the setup goes on to install the two providers, so they are installed once.
     */
    @Keep
    public static void ksInit(Context context) {
        // Only the first call records a start time and later calls keep it, so the reported
        // duration runs from the first request to the end of setup, including any wait for the
        // lock.
        startTime = startTime <= 0 ? System.currentTimeMillis() : startTime;
        Log.i(TAG, "ksInit: start" + System.currentTimeMillis());
        if (initialized) {
            return;
        }
        synchronized (StreamLakeVodEngine.class) {
            if (initialized) {
                return;
            }
            // initialized is set only after both kit calls return, so an exception thrown here
            // leaves it false and a later call tries the setup again.
            KSMediaPlayerConfig.init(context.getApplicationContext(), "YOUR_APP_ID", "");
            KSMediaPlayerConfig.setEnableForcePendingVideoReady(false);
            initialized = true;
            endTime = System.currentTimeMillis();
        }
        // 设置网络质量提供能力
        NetworkQualityUtil.setQualityProvider(new NetworkQualityUtil.INetworkQuality() {
            @Override
            public int getScore() {
                return com.kwai.video.ksmediaplayerkit.utils.NetworkQualityUtil.getScore();
            }

            @Override
            public NetworkQualityUtil.Metrics getMetrics() {
                return StreamLakeUtil.toNetworkMetrics(com.kwai.video.ksmediaplayerkit.utils.NetworkQualityUtil.getMetrics());
            }
        });
        // 设置缓存能力
        VideoCacheUtil.setCacheProvider(new VideoCacheUtil.IVideoCache() {
            @Override
            public long getCachedBytes(String url) {
                try {
                    if (AwesomeCache.isMediaCacheInfoReady()) {
                        return KSMediaPlayerCache.getCachedSizeWithUrl(url);
                    }
                } catch (Throwable e) {
                }
                return -1;
            }
        });
        Log.i(TAG, "ksInit: end" +System.currentTimeMillis());
    }

    /**
     * Not synchronized. The flag is set before the listener is installed, so any later call that
     * finds it set returns at once.
     */
    private void registerLogListener() {
        if (logListenerRegistered) {
            return;
        }

        logListenerRegistered = true;
        KSMediaPlayerConfig.setLogListener(new KSMediaPlayerLogListener() {

            @Override
            public void d(String s, String s1, @Nullable Throwable throwable) {
                // Each level is forwarded when its constant is at or above the configured report
                // level. For example, with the level at 1, i, w and e pass, while d (0) and v (-1)
                // are dropped.
                if (StreamLakeLogLevelConstants.LEVEL_DEBUG >= LogHornManager.getInstance().getKsReportLogLevel()) {
                    forwardLog("d", s, s1);
                }
            }

            @Override
            public void e(String s, String s1, @Nullable Throwable throwable) {
                if (StreamLakeLogLevelConstants.LEVEL_ERROR >= LogHornManager.getInstance().getKsReportLogLevel()) {
                    forwardLog("e", s, s1);
                }
            }

            @Override
            public void i(String s, String s1, @Nullable Throwable throwable) {
                if (StreamLakeLogLevelConstants.LEVEL_INFO >= LogHornManager.getInstance().getKsReportLogLevel()) {
                    forwardLog("i", s, s1);
                }
            }

            @Override
            public void v(String s, String s1, @Nullable Throwable throwable) {
                // Verbose is -1, so it passes only when the configured level is -1 or lower.
                if (StreamLakeLogLevelConstants.LEVEL_VERBOSE >= LogHornManager.getInstance().getKsReportLogLevel()) {
                    forwardLog("v", s, s1);
                }
            }

            @Override
            public void w(String s, String s1, @Nullable Throwable throwable) {
                if (StreamLakeLogLevelConstants.LEVEL_WARN >= LogHornManager.getInstance().getKsReportLogLevel()) {
                    forwardLog("w", s, s1);
                }
            }
        });
    }

    /**
     * Sends at most one report per process. If ksInit has not run yet, both times are 0 and so is
     * the duration. With a start of 1000 and an end of 1250, init_duration is 250. The extras map
     * is an anonymous HashMap subclass filled in its instance initializer.
     */
    public static synchronized void reportLicenseRegister(MTVodPlayer player){
        if(reportRegistered){
            return;
        }
        reportRegistered = true;
        MTVodReportHandlerUtils.reportLogWithExtras(player, "MTVOD_KS_REGISTER_LISENCE", new HashMap<String,Object>(){{
            put("start_time",startTime);
            put("end_time",endTime);

            put("init_duration",endTime-startTime);
        }});
    }

    private void forwardLog(String s, String s1, String s2) {
        // Every forwarded message goes to LogUtils.logFilteredDetail. When the live engine config
        // is enabled, it is also printed to standard output, for example as
        // logLevel:w,logModule:net,logDetail:slow.
        LogUtils.logFilteredDetail(s, s1, s2);

        String message = "logLevel:" + s + ",logModule:" + s1 + ",logDetail:" + s2;
        if (MTLiveEngineEx.getInstance().isConfigEnabled()) {
            System.out.println(message);
        }
    }

    @Override
    public String[] getSoLibraries() {
        return soLibraries;
    }

    /**
     * Keeps the application context rather than the one passed in. The change listener turns on
     * kit log forwarding the first time the config reports it enabled. Later changes that disable
     * it call nothing here.
     */
    @Override
    public void init(Context appContext, LiveInitProvider initProvider) {
        super.init(appContext, initProvider);
        this.appContext = appContext.getApplicationContext();
        this.initProvider = initProvider;
        LogHornManager.getInstance().addChangeListener(new LogHornManager.LogHornChangeListener() {
            @Override
            public void onConfigChanged() {
                if (LogHornManager.getInstance().isKsReportLoganEnabled()) {
                    registerLogListener();
                }
            }
        });
    }

    private void clearState() {
    }

    @Override
    public void destroy() {
        clearState();
    }
}
