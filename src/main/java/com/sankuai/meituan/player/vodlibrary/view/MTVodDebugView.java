/*
 * Shows a playback debug overlay that polls an IDebugInfoGetter roughly every two seconds and
 * renders the result into a fixed set of text views. Each cycle starts on the main thread in
 * refreshRunnable. It gathers the getter's map plus process CPU and memory on a static
 * single-thread executor, then posts back to the main thread to fill the views and schedule the
 * next cycle. refreshGeneration is bumped by startRefresh and stopRefresh, so a cycle still
 * working in the background can tell it has been superseded and not reschedule. Attaching and
 * detaching start and stop the loop while remembering whether it was meant to run.
 */
package com.sankuai.meituan.player.vodlibrary.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.mtliveqos.utils.MtliveCpuUsedUtils;
import com.sankuai.meituan.player.vodlibrary.R;

import java.util.Map;
import java.util.concurrent.Executor;

public class MTVodDebugView extends FrameLayout {

    /**
     * Public, unlike the other keys, so callers can put metadata and MVQ entries into the map
     * their getter returns.
     */
    public static final String METADATA_KEY = "DEBUG_INFO_METADATA";
    public static final String MVQ_KEY = "DEBUG_INFO_MVQ";

    private final Handler handler;
    /**
     * Incremented on every start and stop; a cycle reschedules only while the value it captured
     * still matches.
     */
    private volatile int refreshGeneration;
    /**
     * True from construction, so the first attach starts polling; onDetachedFromWindow preserves
     * it, so reattaching resumes only a loop that was running.
     */
    private boolean refreshing = true;
    private IDebugInfoGetter debugInfoGetter;
    /**
     * Counted from when a cycle's background work has finished, so the real period is 2000 ms plus
     * collection and queue time.
     */
    private final int refreshIntervalMs = 2000;
    private String appVersion = "";
    private String deviceModel = "";

    public interface IDebugInfoGetter {
        Map<String, Object> getDebugInfo();
    }

    private static final String PLAYER_ID_KEY = "DEBUG_INFO_PLAYER_ID";
    private static final String APP_VERSION_KEY = "DEBUG_INFO_APP_VERSION";
    private static final String PLAYER_STATUS_KEY = "DEBUG_INFO_PLAYER_STATUS";
    private static final String SDK_VERSION_KEY = "DEBUG_INFO_SDK_VERSION";
    private static final String PLAYER_ERROR_KEY = "DEBUG_INFO_PLAYER_ERROR";
    private static final String PLAYER_TYPE_KEY = "DEBUG_INFO_PLAYERTYPE";
    private static final String FIRST_SCREEN_KEY = "DEBUG_INFO_FIRST_SCREEN";
    private static final String URL_KEY = "DEBUG_INFO_URL";
    private static final String BUFFERING_KEY = "DEBUG_INFO_BUFFERING";
    private static final String VIDEO_TYPE_KEY = "DEBUG_INFO_VIDEO_TYPE";
    private static final String CACHE_INFO_KEY = "DEBUG_INFO_CACHE_INFO";
    private static final String CPU_MEM_KEY = "DEBUG_INFO_CPU_MEM";
    private static final String DOWNLOAD_SPEED_KEY = "DEBUG_INFO_DOWNLOAD_SPEED";
    private static final String VIDEO_CACHE_SIZE_KEY = "DEBUG_INFO_VIDEO_CACHE_SIZE_BYTE";
    private static final String DOWNLOAD_TYPE_KEY = "DEBUG_INFO_DOWNLOAD_TYPE";
    private static final String SEEK_COST_KEY = "DEBUG_INFO_SEEK_COST";
    private static final String VDEC_INFO_KEY = "DEBUG_INFO_VDEC_INFO";
    private static final String ADEC_INFO_KEY = "DEBUG_INFO_ADEC_INFO";

    private final TextView modelView;
    private final TextView appVersionView;
    private final TextView sdkVersionView;
    private final TextView playerTypeView;
    private final TextView urlView;
    private final TextView streamTypeView;
    private final TextView cpuMemView;
    private final TextView videoCacheSizeView;

    private final TextView metaView;
    private final TextView mvqView;
    private final TextView vDecView;
    private final TextView aDecView;

    private final TextView playerIdView;
    private final TextView playerStateView;
    private final TextView errorCodeView;
    private final TextView firstFrameCostView;
    private final TextView frozenInfoView;
    private final TextView cacheInfoView;
    private final TextView downloadSpeedView;
    private final TextView downloadTypeView;
    private final TextView seekCostView;

    /**
     * Static, so all instances share one worker thread and their collection tasks run one at a
     * time in submission order.
     */
    private static final Executor debugExecutor = Jarvis.newSingleThreadExecutor("mtvod_debug_stat");

    public MTVodDebugView(@NonNull Context context) {
        super(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            // isEmpty already covers null and the empty string, so a missing versionName also
            // becomes "unknown".
            if (TextUtils.isEmpty(appVersion) || appVersion.length() <= 0) {
                appVersion = "unknown";
            }
        } catch (Throwable t) {
            // Any failure reading package info falls back to the same placeholder.
            appVersion = "unknown";
        }
        deviceModel = Build.MODEL;
        LayoutInflater.from(context).inflate(R.layout.mt_vod_debug_view, this);
        handler = new Handler(Looper.getMainLooper());

        modelView = findViewById(R.id.model);
        appVersionView = findViewById(R.id.appVersion);
        sdkVersionView = findViewById(R.id.sdkVersion);
        playerTypeView = findViewById(R.id.playerType);
        urlView = findViewById(R.id.url);
        streamTypeView = findViewById(R.id.streamType);
        cpuMemView = findViewById(R.id.cpuMem);
        videoCacheSizeView = findViewById(R.id.video_cache_size);

        metaView = findViewById(R.id.meta);
        mvqView = findViewById(R.id.mvq);
        vDecView = findViewById(R.id.vDec);
        aDecView = findViewById(R.id.aDec);

        playerIdView = findViewById(R.id.playerId);
        playerStateView = findViewById(R.id.playerState);
        errorCodeView = findViewById(R.id.errorCode);
        firstFrameCostView = findViewById(R.id.firstFrameCost);
        frozenInfoView = findViewById(R.id.frozenInfo);
        cacheInfoView = findViewById(R.id.cacheInfo);
        downloadSpeedView = findViewById(R.id.downloadSpeed);
        downloadTypeView = findViewById(R.id.downloadType);
        seekCostView = findViewById(R.id.seekCost);
        // Starts polling before attachment; onAttachedToWindow then clears this post and restarts
        // under a new generation.
        handler.postDelayed(refreshRunnable, 200);
    }

    // Collects debug info off the main thread, shows it on the main thread, then reschedules itself.
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured on the main thread so the background task can later tell whether
            // startRefresh or stopRefresh ran meanwhile. Example: the cycle captures 3,
            // stopRefresh raises the counter to 4, and the check below sees 3 != 4 and does not
            // reschedule.
            final int generation = refreshGeneration;
            debugExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Read once into a local so the check and the call see the same getter; with
                    // no getter the cycle only reschedules and polls again later.
                    IDebugInfoGetter getter = debugInfoGetter;
                    if (getter != null) {
                        // The getter must return a non-null, mutable map, because the CPU and
                        // memory string is put into it before display.
                        final Map<String, Object> debugInfo = getter.getDebugInfo();
                        Debug.MemoryInfo info = new Debug.MemoryInfo();
                        Debug.getMemoryInfo(info);
                        // Total PSS is reported in kilobytes, hence the KB suffix.
                        long pss = info.getTotalPss();
                        String cpuMem = "CPU:" + MtliveCpuUsedUtils.getAppCpuUsage() + ", MEM:" + pss + "KB";
                        debugInfo.put(CPU_MEM_KEY, cpuMem);

                        // Views may only be touched on the main thread, so the filled map goes
                        // back through the main-looper handler.
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDebugInfo(debugInfo);
                                    }
                                }
                        );
                    }
                    // Posted after the display post, so the views update before the next cycle is
                    // queued.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // removeCallbacksAndMessages cannot reach a task already running on
                            // the executor, so this check is what ends a superseded loop.
                            if (generation == refreshGeneration) {
                                handler.postDelayed(refreshRunnable, refreshIntervalMs);
                            }
                        }
                    });
                }
            });
        }
    };

    private String getDebugValue(Map<String, Object> debugInfo, String key) {
        // Shown for a null map, or for a key that is absent or maps to null.
        String value = "none";
        if (debugInfo == null) {
            return value;
        }
        Object entryRaw = debugInfo.get(key);
        if (entryRaw != null) {
            // Values of any type are shown through toString.
            value = entryRaw.toString();
        }
        return value;
    }

    private void updateDebugInfo(Map<String, Object> debugInfo) {
        if (debugInfo == null) {
            return;
        }
        // Model and app version come from the constructor, not the map, so they show even when the
        // getter omits them.
        modelView.setText(deviceModel);
        appVersionView.setText(appVersion);
        sdkVersionView.setText(getDebugValue(debugInfo, SDK_VERSION_KEY));
        playerTypeView.setText(getDebugValue(debugInfo, PLAYER_TYPE_KEY));
        urlView.setText(getDebugValue(debugInfo, URL_KEY));
        streamTypeView.setText(getDebugValue(debugInfo, VIDEO_TYPE_KEY));
        cpuMemView.setText(getDebugValue(debugInfo, CPU_MEM_KEY));
        videoCacheSizeView.setText(getDebugValue(debugInfo, VIDEO_CACHE_SIZE_KEY));

        metaView.setText(getDebugValue(debugInfo, METADATA_KEY));
        mvqView.setText(getDebugValue(debugInfo, MVQ_KEY));
        vDecView.setText(getDebugValue(debugInfo, VDEC_INFO_KEY));
        aDecView.setText(getDebugValue(debugInfo, ADEC_INFO_KEY));

        playerIdView.setText(getDebugValue(debugInfo, PLAYER_ID_KEY));
        playerStateView.setText(getDebugValue(debugInfo, PLAYER_STATUS_KEY));
        errorCodeView.setText(getDebugValue(debugInfo, PLAYER_ERROR_KEY));
        firstFrameCostView.setText(getDebugValue(debugInfo, FIRST_SCREEN_KEY));
        frozenInfoView.setText(getDebugValue(debugInfo, BUFFERING_KEY));
        cacheInfoView.setText(getDebugValue(debugInfo, CACHE_INFO_KEY));
        downloadSpeedView.setText(getDebugValue(debugInfo, DOWNLOAD_SPEED_KEY));
        downloadTypeView.setText(getDebugValue(debugInfo, DOWNLOAD_TYPE_KEY));
        seekCostView.setText(getDebugValue(debugInfo, SEEK_COST_KEY));
        // Text lengths change each cycle, so the overlay is measured again to fit them.
        requestLayout();
    }

    /**
     * Bumps the generation so an in-flight cycle won't reschedule, and drops every pending post on
     * this handler, including a queued display update.
     */
    public void stopRefresh() {
        if (handler != null) {
            refreshing = false;
            refreshGeneration++;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restarts from scratch: the new generation and cleared posts cut off the old loop, and a
     * fresh cycle runs after 200 ms, so repeated calls leave a single loop running.
     */
    public void startRefresh() {
        if (handler != null) {
            refreshing = true;
            refreshGeneration++;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(refreshRunnable, 200);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshing) {
            startRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopRefresh clears the flag, so it is saved and restored; a view stopped explicitly
        // stays stopped after reattaching.
        boolean resume = refreshing;
        stopRefresh();
        refreshing = resume;
        super.onDetachedFromWindow();
    }

    /**
     * The next cycle reads this field on the executor thread; null pauses collection while the
     * loop keeps ticking.
     */
    public void setDebugInfoGetter(IDebugInfoGetter infoGetter) {
        debugInfoGetter = infoGetter;
    }
}
