/*
 * Adapts an IKSMediaPlayer from the ksmediaplayerkit SDK to the IMTVodPlayer interface. It builds
 * the SDK player lazily from stored settings, shows it through a ScaleTextureView placed inside an
 * MTVodPlayerView, and turns SDK events, errors, size changes and render timings into numbered
 * events with Bundles for the IMTVodPlayListener. A prepare builds the player paused and silent.
 * openSource or start then unpauses it and either starts a prepared player or prepares one that
 * starts itself when its prepared state arrives. Flags such as paused, playRequested, rendering
 * and firstFrameReported are shared between caller threads and SDK callbacks and decide which
 * start and first-frame events fire. resetState drops the player on stop or release, so the next
 * start builds a new one.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerBuilder;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerCache;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerConfig;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerConstants;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerVideoContext;
import com.kwai.video.ksmediaplayerkit.config.PlayBufferConfig;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadInfo;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.mtplayer.streamlake.utils.ParamUtils;
import com.sankuai.meituan.mtplayer.streamlake.view.ScaleTextureView;
import com.sankuai.meituan.player.report.api.IMTVodReportEventHandler;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerFactory;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.ABTestPlatformManager;
import com.sankuai.meituan.player.vodlibrary.DebugInfo;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayConfig;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayInitConfig;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;
import com.sankuai.meituan.player.vodlibrary.ProgressEventTimer;
import com.sankuai.meituan.player.vodlibrary.manager.GlobalMTPlayerManager;
import com.sankuai.meituan.player.vodlibrary.manager.share.Key;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class: subclasses supply onNetStatusChanged and retryReconnect, and may use the
 * protected fields and helpers such as runOnMainThread, setSurfaceInternal and releaseSurfaces.
 */
abstract class BasePlayerProxy implements IMTVodPlayer {

    private static final String TAG = "BasePlayerProxy";

    /**
     * Tags passed to onFirstFrameRendered that choose which debug timestamp goes into the fast
     * first-frame Bundle: SOURCE_ANY reads the on-screen time, SOURCE_VIDEO_DEC the decoded time,
     * and any other value leaves -1.
     */
    private static final int SOURCE_ANY = 0;
    private static final int SOURCE_FIRST = 1;
    private static final int SOURCE_VIDEO_DEC = 2;

    /**
     * Texture behind the placeholder surface; releasePlaceholderSurface returns at once while it
     * is null.
     */
    private volatile SurfaceTexture placeholderTexture;

    /**
     * Static, so it is shared by every proxy in the process; internalCreatePlayer flips it each
     * time the A/B buffer values are applied, which decides whether the next player built also
     * gets them.
     */
    private static Boolean sBspBufferApplied = false;
    /**
     * Main-looper handler that runOnMainThread uses to post view work from other threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected MTVodPlayerView playerView;
    protected ScaleTextureView textureView;
    /**
     * Surface that setSurfaceInternal hands to the player; it wraps either the texture view's
     * texture or the placeholder texture, and when it is null the player is given null.
     */
    protected volatile Surface surface;
    /**
     * Last texture reported by the texture view callbacks; it is kept after the view reports
     * destruction so that reattaching the same view can reuse it.
     */
    protected volatile SurfaceTexture surfaceTexture;
    protected Context appContext;
    protected int decoderMode;
    protected String url;
    protected IMTVodPlayListener playListener;
    /**
     * A negative value means no volume was set: setKeepScreenOn then uses 1.0, and
     * internalCreatePlayer skips setVolume.
     */
    protected float volume = -1;
    /**
     * Loop, mute and rate are stored so that internalCreatePlayer can reapply them to each newly
     * built player.
     */
    protected boolean loop = false;
    protected boolean mute = false;
    protected volatile float rate = 1.0f;
    /**
     * Player passed as the source of every onPlayerEvent callback.
     */
    protected StreamLakeVodPlayer vodPlayer2;
    /**
     * Current SDK player: null until internalCreatePlayer builds one and null again after
     * resetState, so most methods read it once into a local and return early on null.
     */
    protected volatile IKSMediaPlayer mediaPlayer;

    protected int videoWidth;
    protected int videoHeight;
    /**
     * Filled from the SAR numerator and denominator of size callbacks and used as the texture
     * view's aspect ratio.
     */
    protected int displayWidth;
    protected int displayHeight;
    /**
     * While true, volume and mute changes are stored but not applied, the prepared state does not
     * auto-start the player, and a rendering callback pauses the player again.
     */
    protected volatile boolean paused;
    /**
     * Set once a rendering callback arrives; notifyPlaybackStarted sends nothing until it is true.
     */
    protected volatile boolean rendering;
    /**
     * Makes notifyPlaybackStarted send the 2003 event only once per resetState.
     */
    protected volatile boolean firstFrameRenderPending = true;
    protected String lastError = "";
    /**
     * Set by updatePlayerView and read by onSurfaceTextureAvailable to decide whether the stored
     * texture can be reused.
     */
    protected boolean viewChanged;
    /**
     * Value last passed to seekTo: 0 and 1 select texture view scaling modes, and the value is
     * appended to the 20091 size event.
     */
    protected int scalingMode;
    /**
     * Set by setBufferSize; a positive value becomes the builder's seekAtStart position for the
     * next player built.
     */
    protected int startTime;
    protected String pageName;
    /**
     * When true, the 3011 first-frame event goes out before the start events; when false, after
     * them.
     */
    protected boolean preferFirstFrameReport;
    protected boolean displayOpaque = true;
    /**
     * Set by openSource and start and cleared by resetState; start and restart events are sent
     * only while it holds.
     */
    protected volatile boolean playRequested;
    /**
     * Set on event 10101 and consumed by the next 10003 or 10004 event, which then sends a start
     * event again.
     */
    protected volatile boolean completed;
    private boolean useSurfacePlaceholder;
    /**
     * Last state code received with event 10103; getStatus and getDebugInfo report it, and
     * setCacheMode forces it back to idle.
     */
    protected volatile int playerState = KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE;
    private MTVodPlayInitConfig initConfig;
    /**
     * buffering, seeking and errorOccurred together decide whether a rendering callback sends a
     * 2014 event: only after an error that came while buffering or seeking.
     */
    private boolean buffering;
    /**
     * Set by setStartPosition and returned by isLoading; cleared by events 10100, 10003 and 10004
     * and by any 2004 or 2019 sent through notifyEvent.
     */
    private boolean seeking;
    private boolean errorOccurred;
    /**
     * When true, the first-frame events carry a Bundle with an SDK timestamp and the local cache
     * size.
     */
    private boolean useFastFirstFrame;
    /**
     * Makes onFirstFrameRendered send its events once, until resetState clears it.
     */
    private boolean firstFrameReported;
    /**
     * Comes from the factory and may be null, so every timing record checks it first.
     */
    IMTVodReportEventHandler reportHandler;
    protected ProgressEventTimer progressTimer;
    protected StreamLakeReconnectManager reconnectManager;
    /**
     * Callbacks from the reconnect manager: each one logs, and only onReconnect triggers a new
     * attempt.
     */
    private final StreamLakeReconnectManager.IReconnectCallback reconnectCallback = new StreamLakeReconnectManager.IReconnectCallback() {
        @Override
        public void onReconnect(int errType, int errorCode, String reason) {
            // Sends event 2103 with the failing error type, code and reason, records a retry
            // report, then leaves the retry itself to the subclass's retryReconnect.
            logAndUpload("BasePlayerProxy", "begin reconnect");
            if (playListener != null) {
                Bundle extras = new Bundle();
                extras.putInt("EVT_ID", errType);
                extras.putInt("EVT_ERROR_EXTRA", errorCode);
                extras.putString("EVT_ERROR_MSG", reason);
                extras.putString("EVT_MSG", "播放器开始重连");
                playListener.onPlayerEvent(vodPlayer2, 2103, extras);
            }
            MTVodReportHandlerUtils.reportLog(vodPlayer, "MTVOD_P_A_REQUEST_RETRY");
            retryReconnect();
        }

        @Override
        public void onReconnectSucceeded() {
            logAndUpload("BasePlayerProxy", "onReconnectSucceed");
            // The 2014 event after a reconnect is sent only when the engine selector enables it
            // and a listener is set.
            if (MTVodPlayerEngineSelector.getInstance().isReconnectLoadingEndEnabled() && playListener != null) {
                Bundle extras = new Bundle();
                extras.putInt("EVT_ID", 2014);
                extras.putString("EVT_MSG", "播放器重连成功");
                playListener.onPlayerEvent(vodPlayer2, 2014, extras);
            }
        }

        @Override
        public void onReconnectGiveUp() {
            logAndUpload("BasePlayerProxy", "onReconnectFailed");
        }

        @Override
        public void onLog(String message) {
            logAndUpload("BasePlayerProxy", message);
        }
    };
    protected NetStatusManager netStatusManager;
    private final NetStatusManager.INetStatusListener netStatusListener = new NetStatusManager.INetStatusListener() {
        @Override
        public void onTick() {
            // Reads the listener once into a local, so a concurrent setPlayListener cannot null it
            // between the check and the call.
            IMTVodPlayListener listener = playListener;
            if (listener == null) {
                return;
            }
            onNetStatusChanged(listener);
        }
    };
    protected AudioFocusManager audioFocusManager;
    protected MTVodPlayer vodPlayer;
    /**
     * Makes the 2013 event go out once per reset when sendStreamParseEvent is on.
     */
    private boolean prepareEventSent;
    /**
     * Turned on by the render info listener once the render index reaches 3; until then, 10118
     * block events are dropped.
     */
    private boolean videoBlockEventEnabled;
    /**
     * Read once at construction; zero or less turns off the builder threshold and every block and
     * render-cost event.
     */
    private final int videoBlockThreshold;
    /**
     * Set in initPlayer; selects handleEventLegacy, which treats decode event 10200 as the
     * rendering signal, instead of handleEvent.
     */
    private boolean useAltEventHandler;
    /**
     * When true, 2013 goes out once per reset, and a stop with keepCache keeps the render and
     * first-frame flags.
     */
    private boolean sendStreamParseEvent;
    private MTVodPlayerConstants.SourceFileType sourceType;

    /**
     * Stores the application context for building players, while the audio focus manager gets the
     * context exactly as passed; the net status, progress, reconnect and report helpers are all
     * created or fetched here, before any player exists.
     */
    public BasePlayerProxy(Context context, String pageName, StreamLakeVodPlayer streamLakeVodPlayer) {
        this.pageName = pageName;
        this.appContext = context.getApplicationContext();
        this.vodPlayer2 = streamLakeVodPlayer;
        this.netStatusManager = new NetStatusManager();
        this.progressTimer = new ProgressEventTimer(this);
        this.reconnectManager = new StreamLakeReconnectManager(reconnectCallback);
        this.audioFocusManager = new AudioFocusManager(context);
        this.reportHandler = MTVodReportHandlerFactory.getHandler();
        this.sendStreamParseEvent = GlobalMTPlayerManager.getInstance().isEnabled();
        this.videoBlockThreshold = MTVodPlayerEngineSelector.getInstance().getVideoFrameBlockThreshold();
    }

    /**
     * Unpauses first, so that the later setKeepScreenOn applies the real volume and a pending
     * prepared state can auto-start. A missing or unprepared player is built if needed and
     * prepared asynchronously, and the event handler starts it when its prepared state arrives. A
     * prepared player is started directly. Creation errors are only logged, so when the build
     * fails nothing is prepared, but the surface and net status steps still run.
     */
    private void startInternal(final IKSMediaPlayer player) {
        logAndUpload("BasePlayerProxy", "async_ks_IKSMediaPlayer_startInternal_start = " + player + "  " + System.currentTimeMillis());
        setPaused(false);
        applyDisplayOpaque();
        requestAudioFocusIfNeeded();
        if (player == null || !player.isPrepared()) {
            try {
                internalCreatePlayer(url);
            } catch (Exception e) {
                logAndUpload(TAG, "startInternal ks internalCreatePlayer Exception = " + e.getMessage());
            }
            final IKSMediaPlayer plr = mediaPlayer;
            if (plr != null) {
                logDebug(TAG, "startInternal: internalCreatePlayer prepareAsync");
                if (reportHandler != null) {
                    reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_CREATED_KS_PLAYER_TIME", System.currentTimeMillis());
                    reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_REQUEST_PREPARE_TIME", System.currentTimeMillis());
                }
                plr.prepareAsync();
            }
        } else {
            try {
                player.start();
                if (reportHandler != null) {
                    reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_REQUEST_PLAY_KS_TIME", System.currentTimeMillis());
                }
            } catch (Exception e) {
                logAndUpload(TAG, "startInternal ks start Exception = " + e.getMessage());
            }
        }
        // Reapplies mute and volume now that paused is false; during a silent prepare both were
        // held back and the player was set to volume 0.
        setKeepScreenOn(mute);
        // Binds whatever surface exists now, because a player built in this call has none yet.
        setSurfaceInternal();
        netStatusManager.start(netStatusListener);
        logAndUpload("PlayerAsyncProxy", "async_ks_IKSMediaPlayer_startInternal_end = " + System.currentTimeMillis());
    }

    /**
     * Calls the audio focus manager's abandonFocus only when sound is audible: not muted, volume
     * above zero, and the player playing. A volume still at -1 never qualifies.
     */
    private void requestAudioFocusIfPlaying() {
        if (!mute && volume > 0 && isPlaying()) {
            audioFocusManager.abandonFocus();
        }
    }

    /**
     * Stops reconnect attempts and progress ticks; stop and release both call it before tearing
     * down the player.
     */
    private void stopReconnectAndTimer() {
        if (reconnectManager != null) {
            reconnectManager.reset();
        }
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    // Binds a 1x1 placeholder surface to the player until a real view surface is available.
    private void createPlaceholderSurface() {
        // Does nothing once a surface exists, so it never replaces the view's own surface.
        if (useSurfacePlaceholder) {
            try {
                if (surface == null) {
                    Log.i(TAG, "createPlaceholderSurface: 开启 surface占位");
                    placeholderTexture = new SurfaceTexture(0);
                    placeholderTexture.setDefaultBufferSize(1, 1);
                    surface = new Surface(placeholderTexture);
                    setSurfaceInternal();
                }
            } catch (Exception e) {
                Log.i(TAG, "createPlaceholderSurface: " + e.getMessage());
            }
        }
    }

    /**
     * Dispatches SDK event codes in the default mode. 10103 carries a new player state in reason.
     * Event 3, and 10002 for audio sources, mark rendering and report the first frame with
     * SOURCE_ANY. 10200 reports a decoded first frame only for a muted preload that is still
     * paused. 10114 is forwarded as event 10001, and codes without a branch are ignored.
     */
    private void handleEvent(IKSMediaPlayer player, int event, int reason) {
        if (event == 10118) {
            // Block events are reported only when a threshold is set and the render index has
            // already reached 3.
            if (videoBlockThreshold > 0 && videoBlockEventEnabled) {
                logAndUpload(TAG, "KS_MEDIA_PLAYER_EVENT_VIDEO_BLOCK: " + reason + "   mVideoFrameBlockThreshold =  "
                        + videoBlockThreshold + "   mVideoFrameBlockEventEnable = " + videoBlockEventEnabled);

                notifyEventWithExtra(20071, reason, new Bundle(), "video_block_render::in vod cost=" + reason);
            }
        } else {
            if (event == 10100) {
                seeking = false;
                if (playListener != null) {
                    Bundle extras = new Bundle();
                    extras.putString("EVT_MSG", "onSeekComplete");
                    playListener.onPlayerEvent(vodPlayer2, 2019, extras);
                }
            } else if (event == 10101) {
                // isReady returns the player's looping flag, so completion is marked only for
                // looping playback; the next 10003 or 10004 event then reports the restart.
                if (isReady()) {
                    completed = true;
                    notifyEvent(6001, "播放到结尾");
                }
            } else if (event == 10200) {
                // isFirstFrameReportAllowed needs a muted init config and a paused proxy, so this
                // covers the first decoded frame of a preload that has not been started.
                if (MTVodPlayerEngineSelector.getInstance().isFirstCardFrameReportEnabled() && isFirstFrameReportAllowed()) {
                    logAndUpload(TAG, "onFirstFrameRendering from video_dec");
                    onFirstFrameRendered(SOURCE_VIDEO_DEC);
                }
            } else if (event == 701) {
                // A new buffering period clears errorOccurred, so a later render sends buffering
                // end only if another error comes while buffering or seeking.
                buffering = true;
                errorOccurred = false;
                notifyEvent(2007, "播放器开始缓冲");
            } else if (event == 702) {
                buffering = false;
                notifyEvent(2014, "播放器缓冲结束");
            } else if (event != 10114) {
                if (event == 10103) {
                    // For this event the reason is the new player state, so it is stored
                    // unchanged.
                    playerState = reason;
                    if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED) {
                        // Auto-start happens only after a caller has unpaused through openSource
                        // or start; a prepare leaves the player waiting.
                        if (!paused) {
                            logDebug(TAG, "onPrepared: autoStart");
                            if (reportHandler != null) {
                                reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_REQUEST_PLAY_KS_TIME", System.currentTimeMillis());
                            }
                            player.start();
                        }
                        if (MTVodPlayerEngineSelector.getInstance().isReconnectSuccessCallbackEnabled()) {
                            reconnectManager.onPlaySucceed();
                        }
                        // With sendStreamParseEvent, 2013 goes out once until resetState clears
                        // prepareEventSent; otherwise it goes out on every prepared state.
                        if (sendStreamParseEvent) {
                            if (!prepareEventSent) {
                                prepareEventSent = true;
                                notifyEvent(2013, "流信息解析成功");
                            }
                        } else {
                            notifyEvent(2013, "流信息解析成功");
                        }
                    } else if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING) {
                        // notifyPlaybackStarted stays silent unless play was requested and a frame
                        // has rendered.
                        notifyPlaybackStarted(null);
                    } else if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED) {
                        notifyEvent(2006, "正常播放完毕");
                    } else if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED) {
                        notifyEvent(3001, "播放器暂停");
                    }
                } else {
                    switch (event) {
                        case 10002:
                            // for audio sources this event counts as the start of rendering
                            if (sourceType != MTVodPlayerConstants.SourceFileType.AUDIO) {
                                break;
                            }
                            // fall through
                        case 3:
                            rendering = true;
                            // Rendering can arrive after pause was asked for; pausing again keeps
                            // the player still while paused is set, and any failure here is
                            // ignored.
                            if (paused) {
                                try {
                                    player.pause();
                                } catch (Exception e) {
                                }
                            }
                            // Only an error seen during buffering or seeking needs a buffering-end
                            // event here; the normal end comes from event 702.
                            if (errorOccurred && (buffering || seeking)) {
                                notifyEvent(2014, "播放器缓冲结束");
                            }
                            onFirstFrameRendered(SOURCE_ANY);
                            break;
                        case 10003:
                        case 10004:
                            // A completion followed by these events means looping playback
                            // restarted, so the start event is sent again while play is requested
                            // and not paused.
                            seeking = false;
                            if (completed) {
                                completed = false;
                                if (playRequested && !paused) {
                                    notifyEvent(2004, "播放器开始播放");
                                    break;
                                }
                            }
                            break;
                    }
                }
            } else {
                notifyEvent(10001, String.valueOf(reason));
            }
        }
    }

    /**
     * Same dispatch as handleEvent except for rendering: event 10200, and 10002 for audio sources,
     * mark rendering and report the first frame with SOURCE_VIDEO_DEC, while event 3 matches no
     * case and has no effect. 10200 has no separate muted-preload branch here.
     */
    private void handleEventLegacy(IKSMediaPlayer player, int event, int reason) {
        if (event == 10118) {
            if (videoBlockThreshold > 0 && videoBlockEventEnabled) {
                logAndUpload(TAG, "KS_MEDIA_PLAYER_EVENT_VIDEO_BLOCK: " + reason + "   mVideoFrameBlockThreshold =  "
                        + videoBlockThreshold + "   mVideoFrameBlockEventEnable = " + videoBlockEventEnabled);

                notifyEventWithExtra(20071, reason, new Bundle(), "video_block_render::in vod cost=" + reason);
            }
        } else {
            if (event == 10100) {
                seeking = false;
                if (playListener != null) {
                    Bundle extras = new Bundle();
                    extras.putString("EVT_MSG", "onSeekComplete");
                    playListener.onPlayerEvent(vodPlayer2, 2019, extras);
                }
            } else if (event == 10101) {
                if (isReady()) {
                    completed = true;
                    notifyEvent(6001, "播放到结尾");
                }
            } else if (event == 701) {
                buffering = true;
                errorOccurred = false;
                notifyEvent(2007, "播放器开始缓冲");
            } else if (event == 702) {
                buffering = false;
                notifyEvent(2014, "播放器缓冲结束");
            } else if (event != 10114) {
                if (event == 10103) {
                    playerState = reason;
                    if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED) {
                        if (!paused) {
                            logDebug(TAG, "onPrepared: autoStart");
                            if (reportHandler != null) {
                                reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_REQUEST_PLAY_KS_TIME", System.currentTimeMillis());
                            }
                            player.start();
                        }
                        if (MTVodPlayerEngineSelector.getInstance().isReconnectSuccessCallbackEnabled()) {
                            reconnectManager.onPlaySucceed();
                        }
                        if (sendStreamParseEvent) {
                            if (!prepareEventSent) {
                                prepareEventSent = true;
                                notifyEvent(2013, "流信息解析成功");
                            }
                        } else {
                            notifyEvent(2013, "流信息解析成功");
                        }
                    } else if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING) {
                        notifyPlaybackStarted(null);
                    } else if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED) {
                        notifyEvent(2006, "正常播放完毕");
                    } else if (reason == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED) {
                        notifyEvent(3001, "播放器暂停");
                    }
                } else {
                    switch (event) {
                        case 10002:
                            // for audio sources this event counts as the start of rendering
                            if (sourceType != MTVodPlayerConstants.SourceFileType.AUDIO) {
                                break;
                            }
                            // fall through
                        case 10200:
                            // the first decoded video frame is treated as rendered
                            rendering = true;
                            if (paused) {
                                try {
                                    player.pause();
                                } catch (Exception e) {
                                }
                            }
                            if (errorOccurred && (buffering || seeking)) {
                                notifyEvent(2014, "播放器缓冲结束");
                            }
                            // SOURCE_VIDEO_DEC makes the fast first-frame Bundle carry the
                            // decoded-frame timestamp.
                            onFirstFrameRendered(SOURCE_VIDEO_DEC);
                            break;
                        case 10003:
                        case 10004:
                            seeking = false;
                            if (completed) {
                                completed = false;
                                if (playRequested && !paused) {
                                    notifyEvent(2004, "播放器开始播放");
                                    break;
                                }
                            }
                            break;
                    }
                }
            } else {
                notifyEvent(10001, String.valueOf(reason));
            }
        }
    }

    /**
     * Attaches every SDK callback to a newly built player; internalCreatePlayer calls it once per
     * build. The callbacks read the proxy's current fields when they fire, so later changes to the
     * listener, texture view or flags take effect.
     */
    private void setPlayerListeners(final IKSMediaPlayer player) {
        if (player == null) {
            return;
        }
        player.setOnEventListener(new IKSMediaPlayer.OnEventListener() {
            @Override
            public void onEvent(int event, int reason) {
                logAndUpload(TAG, "setOnEventListener onEvent what = " + event + "  extra = " + reason);
                // Each event is reported with its code and reason before it is dispatched.
                MTVodReportHandlerUtils.reportLogWithExtras(vodPlayer, "MTVOD_P_A_RECEIVE_EVENT", new HashMap<String, Object>() {
                    {
                        put("event", event);
                        put("reason", reason);
                    }
                });
                // The handler is chosen on every event, from the flag set in initPlayer.
                if (useAltEventHandler) {
                    handleEventLegacy(player, event, reason);
                } else {
                    handleEvent(player, event, reason);
                }
            }
        });
        player.setRenderInfoListener(new IKSMediaPlayer.OnRenderInfoListener() {
            @Override
            public void onInfo(int index, int cost) {
                videoBlockEventEnabled = index >= 3;
                // Example with a threshold of 200: index 4 with cost 150 sends only 20072, while
                // cost 350 sends 20072 and then 20071. A threshold of 0 sends neither.
                if (videoBlockThreshold > 0) {
                    Bundle extras = new Bundle();
                    extras.putInt("index", index);
                    notifyEventWithExtra(20072, cost, extras, "第" + index + "耗时" + cost);
                }
                if (videoBlockThreshold > 0 && cost > videoBlockThreshold) {
                    logAndUpload(TAG, "setRenderInfoListener: " + index + "   cost = " + cost);
                    Bundle extras = new Bundle();
                    extras.putInt("index", index);
                    notifyEventWithExtra(20071, cost, extras, "超过阈值 第" + index + "耗时" + cost);
                }
            }
        });
        player.setOnErrorListener(new IKSMediaPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int event, String reason) {
                MTVodReportHandlerUtils.reportLogWithExtras(vodPlayer, "MTVOD_P_A_RECEIVE_EVENT", new HashMap<String, Object>() {
                    {
                        put("error", what);
                        put("event", event);
                        put("reason", reason);
                    }
                });
                // The error is marked before the reconnect decision, so a later render can send
                // buffering end.
                errorOccurred = true;
                // When the reconnect manager takes the error, no error event is sent; an unhandled
                // error with a null reason sends none either. Example: what 100, event 5, reason
                // "timeout" stores lastError "100,5,timeout" and sends event 100 with the message
                // "what_extra = 100_5timeout".
                if (!reconnectManager.reconnectIfNeeded(what, event, reason)) {
                    if (reason != null) {
                        logAndUpload(TAG, "setOnErrorListener onError what = " + what + " extra = " + event + "  errorMsg = " + reason);
                        lastError = what + "," + event + "," + reason;
                        notifyError(what, event, "what_extra = " + what + "_" + event + reason);
                    }
                }

            }
        });
        player.setVideoSizeChangedListener(new IKSMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, int sarNum, int sarDen) {
                // The SAR numerator and denominator are kept as the display size and given to the
                // texture view as its aspect ratio; the raw size goes out as event 2009 in the
                // form "WxH".
                BasePlayerProxy.this.videoWidth = videoWidth;
                BasePlayerProxy.this.videoHeight = videoHeight;
                BasePlayerProxy.this.displayWidth = sarNum;
                BasePlayerProxy.this.displayHeight = sarDen;
                if (textureView != null) {
                    textureView.setVideoSize(videoWidth, videoHeight);
                    textureView.setAspectRatio(displayWidth, displayHeight);
                }
                if (playListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_MSG", videoWidth + "x" + videoHeight);
                    bundle.putInt("EVT_PARAM1", BasePlayerProxy.this.videoWidth);
                    bundle.putInt("EVT_PARAM2", BasePlayerProxy.this.videoHeight);
                    playListener.onPlayerEvent(vodPlayer2, 2009, bundle);
                }
            }
        });
        player.setOnDownloadListener(new KSMediaPlayerDownloadListener() {
            @Override
            public void onMediaPlayerDownloadProgress(KSMediaPlayerDownloadInfo ksMediaPlayerDownloadInfo) {
            }

            @Override
            public void onMediaPlayerDownloadFinish(KSMediaPlayerDownloadInfo ksMediaPlayerDownloadInfo) {
                // Only finished downloads are passed on, converted with the current source type;
                // progress callbacks are ignored.
                if (vodPlayer != null && ksMediaPlayerDownloadInfo != null) {
                    vodPlayer.onDownloadInfo(StreamLakeUtil.toDownloadInfo(ksMediaPlayerDownloadInfo, sourceType));
                }

            }
        });
    }

    /**
     * Tags the player with an empty video id, the current time as the click time, and the page
     * name.
     */
    private void setVideoContext(IKSMediaPlayer player) {
        if (player == null) {
            return;
        }
        KSMediaPlayerVideoContext videoContext = new KSMediaPlayerVideoContext();
        videoContext.mVideoId = "";
        videoContext.mClickTime = System.currentTimeMillis();
        videoContext.mPageName = pageName;
        player.setVideoContext(videoContext);
    }

    /**
     * Builds the SDK player only when none exists, from the stored decoder mode, start time, block
     * threshold and buffer settings, then attaches the context and listeners. It always reapplies
     * the stored volume, looping, mute and rate, so calling it with a player already present only
     * refreshes those settings. Volume and mute reach the player only while it is not paused.
     */
    private void internalCreatePlayer(String src) {
        logDebug(TAG, "internalCreatePlayer: ");
        // Goes through runOnMainThread, since this method can run off the main thread.
        applyDisplayOpaque();
        if (mediaPlayer == null) {
            KSMediaPlayerBuilder mBuilder = new KSMediaPlayerBuilder(appContext);
            mBuilder.setDataSource(src);
            mBuilder.setStartPlayType(0);
            mBuilder.setEnableFirstFrameForceRender(true);
            if (decoderMode > 0) {
                mBuilder.setForceDecodeType(decoderMode);
                logAndUpload(TAG, "ksplayer set decodermode " + decoderMode);
            }
            if (startTime > 0) {
                mBuilder.seekAtStart(startTime);
            }
            if (videoBlockThreshold > 0) {
                mBuilder.setVideoBlockThreshold(videoBlockThreshold);
            }
            if (MTVodPlayerEngineSelector.getInstance().isFeatureEnabled(pageName)) {
                PlayBufferConfig config = new PlayBufferConfig();
                // Trace of the static flag: a muted player built while the flag is false applies
                // the A/B values and sets the flag to true. The next player, muted or not, applies
                // them and sets it to false, and an unmuted player after that does not. All three
                // values must lie strictly between 0 and 1000000 ms, or none is applied and the
                // flag keeps its value.
                if (initConfig.isMute() || sBspBufferApplied) {
                    logAndUpload(TAG, "internalCreatePlayer is first!");
                    int playBlockBufferMs = ABTestPlatformManager.getMinBufferBspMs();
                    int maxBlockBufferCostMs = ABTestPlatformManager.getMaxBufferCostMs();
                    int maxBufferTimeBspMs = ABTestPlatformManager.getMaxBufferBspMs();
                    if (playBlockBufferMs > 0 && playBlockBufferMs < 1000000 && maxBlockBufferCostMs > 0 && maxBlockBufferCostMs < 1000000 && maxBufferTimeBspMs > 0 && maxBufferTimeBspMs < 1000000) {
                        config.playBlockBufferMs = playBlockBufferMs;
                        config.maxBlockBufferCostMs = maxBlockBufferCostMs;
                        config.maxBufferTimeBspMs = maxBufferTimeBspMs;
                        logAndUpload(TAG, "internalCreatePlayer bspbuffer" + playBlockBufferMs + "-" + maxBlockBufferCostMs + "-" + maxBufferTimeBspMs);
                        sBspBufferApplied = !sBspBufferApplied;
                    }
                }
                // The 20000 ms maximum buffer is set whenever the feature is on, whether or not
                // the A/B values were applied.
                config.maxBufferDurationMs = 20000;
                mBuilder.setPlayBufferConfig(config);
            }
            long firstFlushSizeBytes = ABTestPlatformManager.getFirstFlushSizeBytes();
            if (firstFlushSizeBytes > 0) {
                // Set through the static KSMediaPlayerConfig rather than the builder, and only
                // when the A/B value is positive.
                KSMediaPlayerConfig.setFirstFlushBytes(firstFlushSizeBytes);
            }
            mBuilder.setPlayerType(1);
            mBuilder.setEnableAdjustRateVoice(false);
            mediaPlayer = mBuilder.build();
            MTVodReportHandlerUtils.reportLog(vodPlayer, "MTVOD_P_A_CREATE_PLAYER_DONE");
            setVideoContext(mediaPlayer);
            setPlayerListeners(mediaPlayer);
            if (reportHandler != null) {
                reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_CREATED_KS_PLAYER_TIME", System.currentTimeMillis());
            }
        }
        // A volume of -1 means unset and leaves the player's default; mute is applied after
        // volume, so it overrides it.
        if (volume >= 0) {
            setVolume(volume);
        }
        setLooping(loop);
        setKeepScreenOn(mute);
        setPlaybackSpeed(rate);
    }

    /**
     * Tells setPlayerView whether to build a new texture view: true with viewChanged false for the
     * first view, true with viewChanged true for a different view, and false for the same view.
     */
    private boolean updatePlayerView(MTVodPlayerView view) {
        if (playerView == null) {
            viewChanged = false;
            return true;
        }
        if (playerView != view) {
            viewChanged = true;
            return true;
        }
        viewChanged = false;
        return false;
    }

    /**
     * Sends event 20091 as "width x height,mode", for example "1080x608,0", once the view has a
     * measured size, and records viewWidth and viewHeight. An unmeasured view instead gets a
     * one-shot layout listener that reports after the next layout and then removes itself.
     */
    private void reportViewSize(final ScaleTextureView textureView) {
        if (textureView == null) {
            return;
        }
        int widthSpec = textureView.getMeasuredWidth();
        int heightSpec = textureView.getMeasuredHeight();
        if (widthSpec > 0 && heightSpec > 0) {
            viewWidth = widthSpec;
            viewHeight = heightSpec;
            notifyEvent(20091, widthSpec + "x" + heightSpec + "," + scalingMode);
        } else {
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    viewWidth = textureView.getMeasuredWidth();
                    viewHeight = textureView.getMeasuredHeight();
                    notifyEvent(20091, textureView.getMeasuredWidth() + "x" + textureView.getMeasuredHeight() + "," + scalingMode);
                    textureView.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    protected int viewWidth;
    protected int viewHeight;

    /**
     * Sends the error under its own what code, with the extra code, the message and an aggregated
     * code added by ParamUtils.
     */
    private void notifyError(int what, int event, String reason) {
        if (playListener != null) {
            Bundle extras = new Bundle();
            extras.putInt("EVT_ID", what);
            extras.putInt("EVT_ERROR_EXTRA", event);
            extras.putString("EVT_ERROR_MSG", reason);
            extras.putString("EVT_MSG", reason);
            ParamUtils.addAggregationErrorCode(what, event, extras);
            playListener.onPlayerEvent(vodPlayer2, what, extras);
        }
    }

    /**
     * Sends a plain event with an id and a message; events 2004 and 2019 clear seeking even when
     * no listener is set.
     */
    private void notifyEvent(int event, String reason) {
        if (playListener != null) {
            Bundle extras = new Bundle();
            extras.putInt("EVT_ID", event);
            extras.putString("EVT_MSG", reason);
            playListener.onPlayerEvent(vodPlayer2, event, extras);
        }
        clearSeekingOnEvent(event);
    }

    /**
     * Writes the id, the integer extra and the message into the given Bundle, creating one if it
     * is null; without a listener nothing is written or sent.
     */
    private void notifyEventWithExtra(int event, int reason, Bundle extra, String message) {
        if (playListener != null) {
            if (extra == null) {
                extra = new Bundle();
            }
            extra.putInt("EVT_ID", event);
            extra.putInt("EVT_EXTRA", reason);
            extra.putString("EVT_MSG", message);
            playListener.onPlayerEvent(vodPlayer2, event, extra);
        }
    }

    /**
     * Sends 2004 each time play was requested and a frame has rendered, and sends 2003 only the
     * first time after resetState. The extra Bundle, when given, is reused for 2004.
     */
    private void notifyPlaybackStarted(Bundle extra) {
        if (!playRequested) {
            return;
        }
        if (!rendering) {
            return;
        }
        if (extra == null) {
            notifyEvent(2004, "播放器开始播放");
        } else {
            notifyEventWithExtra(2004, 2004, extra, "播放器开始播放");
        }
        if (firstFrameRenderPending) {
            firstFrameRenderPending = false;
            notifyEvent(2003, "播放器渲染首帧");
        }
    }

    /**
     * Marks rendering and tells the vod player on every call, but sends events only the first time
     * until resetState. preferFirstFrameReport decides whether the 3011 event comes before or
     * after the start events, and the start events are skipped while paused. Event 200040 carries
     * how many milliseconds the start callbacks took, so 3 ms is sent as "3".
     */
    private void onFirstFrameRendered(int source) {
        if (vodPlayer != null) {
            vodPlayer.reportFirstFrameRender();
        }
        rendering = true;
        if (firstFrameReported) {
            return;
        }
        logAndUpload(TAG, "onFirstFrameRendering 首帧回调");
        if (!useFastFirstFrame) {
            if (preferFirstFrameReport) {
                notifyEvent(3011, "播放器video首帧渲染");
                if (!paused) {
                    long m1 = System.currentTimeMillis();
                    notifyPlaybackStarted(null);
                    long m2 = System.currentTimeMillis();
                    notifyEvent(200040, String.valueOf(m2 - m1));
                }
            } else {
                if (!paused) {
                    long m1 = System.currentTimeMillis();
                    notifyPlaybackStarted(null);
                    long m2 = System.currentTimeMillis();
                    notifyEvent(200040, String.valueOf(m2 - m1));
                }
                notifyEvent(3011, "播放器video首帧渲染");
            }
        } else {
            // With useFastFirstFrame, the Bundle carries the SDK's first-frame timestamp for this
            // source and the local cache size, and the same Bundle goes to both 3011 and 2004.
            Bundle extra = new Bundle();
            long timeStamp = -1;
            DebugInfo debugInfo = getDebugDetail();
            if (source == SOURCE_ANY) {
                timeStamp = debugInfo.tsFirstFrameScreen;
            } else if (source == SOURCE_VIDEO_DEC) {
                timeStamp = debugInfo.tsFirstFrameDecoded;
            }
            long localCacheSize = debugInfo.localCacheSize;
            extra.putLong("MTVOD_EVT_TIME_STAMP", timeStamp);
            extra.putLong("MTVOD_EVT_LOCAL_CACHE_SIZE", localCacheSize);
            if (preferFirstFrameReport) {
                notifyEventWithExtra(3011, 3011, extra, "播放器video首帧渲染");
                if (!paused) {
                    long m1 = System.currentTimeMillis();
                    notifyPlaybackStarted(extra);
                    long m2 = System.currentTimeMillis();
                    notifyEvent(200040, String.valueOf(m2 - m1));
                }
            } else {
                if (!paused) {
                    long m1 = System.currentTimeMillis();
                    notifyPlaybackStarted(extra);
                    long m2 = System.currentTimeMillis();
                    notifyEvent(200040, String.valueOf(m2 - m1));
                }
                notifyEventWithExtra(3011, 3011, extra, "播放器video首帧渲染");
            }
        }
        firstFrameReported = true;
    }

    /**
     * Calls abandonFocus when not muted and volume is above zero, without checking whether the
     * player is playing; a volume still at -1 skips it.
     */
    private void requestAudioFocusIfNeeded() {
        if (!mute && volume > 0) {
            audioFocusManager.abandonFocus();
        }
    }

    /**
     * Acts only when placeholders are enabled and a placeholder texture exists. It releases
     * whichever Surface the field holds, plus the placeholder texture, and clears the surface and
     * surfaceTexture fields. onSurfaceTextureAvailable calls it before storing the view's texture,
     * so the Surface released is the placeholder one.
     */
    private void releasePlaceholderSurface() {
        if (useSurfacePlaceholder) {
            try {
                SurfaceTexture texture = placeholderTexture;
                Surface surface = this.surface;
                if (texture == null) {
                    return;
                }
                if (surface != null) {
                    surface.release();
                    this.surface = null;
                }
                texture.release();
                surfaceTexture = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Drops the player reference, so the next start or prepare builds a new one, and clears the
     * per-playback flags. With sendStreamParseEvent and keepCache both true, the rendering,
     * first-frame, 2013 and block flags survive, so onFirstFrameRendered and the 2013 event stay
     * silent after a restart. In every other case those flags are cleared too.
     */
    private void resetState(boolean keepCache) {
        mediaPlayer = null;
        playRequested = false;
        firstFrameRenderPending = true;
        completed = false;
        if (sendStreamParseEvent) {
            if (!keepCache) {
                rendering = false;
                firstFrameReported = false;
                prepareEventSent = false;
                videoBlockEventEnabled = false;
            }
        } else {
            rendering = false;
            firstFrameReported = false;
            prepareEventSent = false;
            videoBlockEventEnabled = false;
        }
    }

    /**
     * Needs an existing player: with none, it only reports and returns. A player in the error
     * state is asked to retry first. Then, if a url is known, play is requested and started, and
     * net status and progress timing resume. Exceptions are swallowed.
     */
    private void resumeInternal() {
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            MTVodReportHandlerUtils.reportLog(vodPlayer, "MTVOD_P_A_REQUEST_RESUME_KS_NULL");
            return;
        }
        if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ERROR) {
            MTVodReportHandlerUtils.reportLog(vodPlayer, "MTVOD_P_A_REQUEST_RETRY_PLAYBACK_KS");
            player.retryPlayback();
        }
        try {
            if (!TextUtils.isEmpty(url)) {
                setPlayRequested(true);
                startInternal(player);
                netStatusManager.resume();
                progressTimer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls requestFocus on the audio focus manager when one exists; pause and release use it.
     */
    private void abandonAudioFocus() {
        if (audioFocusManager != null) {
            audioFocusManager.requestFocus();
        }
    }

    /**
     * Both 2004 and 2019 end a seek; notifyEvent calls this after every event.
     */
    private void clearSeekingOnEvent(int event) {
        if (event == 2004) {
            seeking = false;
        }
        if (event == 2019) {
            seeking = false;
        }
    }

    /**
     * Returns a new, empty DebugInfo when there is no player; otherwise returns the SDK debug info
     * converted by StreamLakeUtil.
     */
    @Override
    public DebugInfo getDebugDetail() {
        final IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return new DebugInfo();
        }
        return StreamLakeUtil.toDebugInfo(player.getDebugInfo());
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
    }

    /**
     * Returns null without a player; otherwise returns a Bundle of server ip, decode fps, size,
     * download speed and bitrates taken from the SDK debug info.
     */
    public Bundle getPlayerDebugBundle() {
        final IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return null;
        }
        KSMediaPlayerDebugInfo debugInfo = player.getDebugInfo();
        Bundle bundle = new Bundle();
        bundle.putString("SERVER_IP", debugInfo.ip);
        bundle.putFloat("VIDEO_FPS", debugInfo.videoDecodeFps);
        bundle.putInt("VIDEO_WIDTH", debugInfo.width);
        bundle.putInt("VIDEO_HEIGHT", debugInfo.height);
        bundle.putFloat("NET_SPEED", debugInfo.mDownloadSpeed);
        bundle.putFloat("VIDEO_BITRATE", debugInfo.videoBitrate);
        bundle.putFloat("AUDIO_BITRATE", debugInfo.audioBitrate);
        return bundle;
    }

    /**
     * Returns the player's looping flag, or false without a player; the event handlers use it to
     * decide whether the end of the stream counts as a completion.
     */
    @Override
    public boolean isReady() {
        IKSMediaPlayer player = mediaPlayer;
        if (player != null) {
            return player.isLooping();
        }
        return false;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
    }

    /**
     * Ignores null and the view already attached. For a new view it creates a fresh
     * ScaleTextureView and registers the surface listener before adding the view, so the first
     * surface callback is caught. It then applies any known video size and aspect ratio, reapplies
     * the scaling mode and adds the view centred.
     */
    @Override
    public void setPlayerView(MTVodPlayerView view) {
        logDebug(TAG, "setPlayerView: " + view);
        if (view == null) {
            return;
        }
        if (!updatePlayerView(view)) {
            return;
        }
        this.playerView = view;
        view.setClipChildren(true);
        textureView = new ScaleTextureView(this.playerView.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        setupTextureListener();
        if (videoWidth > 0 && videoHeight > 0) {
            textureView.setVideoSize(videoWidth, videoHeight);
        }
        if (displayHeight > 0 && displayWidth > 0) {
            textureView.setAspectRatio(displayWidth, displayHeight);
        }
        // Reapplies the stored scaling mode to the new texture view and reports the view's size.
        seekTo(scalingMode);
        playerView.addView(textureView, lp);
        textureView.requestLayout();
        view.requestLayout();
        reportViewSize(textureView);
        MTLiveEngineEx core = MTLiveEngineEx.getInstance();
        // When the engine config flag is on, a translucent red text label is laid over the view at
        // a fixed offset.
        if (core.isConfigEnabled()) {
            TextView interfaceIndicator = new TextView(textureView.getContext());
            interfaceIndicator.setText("快手");
            interfaceIndicator.setBackgroundColor(Color.argb(64, 255, 0, 0));
            interfaceIndicator.setTextSize(14);
            interfaceIndicator.setPadding(8, 8, 8, 8);
            FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iParams.topMargin = 40;
            iParams.leftMargin = 240;
            interfaceIndicator.setTextColor(Color.WHITE);
            view.addView(interfaceIndicator, iParams);
        }
    }

    /**
     * Returns whether the SDK cache holds any bytes for the current url; an empty url gives false.
     */
    @Override
    public boolean isMuted() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        long cache = KSMediaPlayerCache.getCachedSizeWithUrl(url);
        return cache > 0;
    }

    @Override
    public int getCurrentPosition() {
        final IKSMediaPlayer player = mediaPlayer;
        if (player != null) {
            // The SDK's long position is narrowed to int.
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Stores the rate first, so internalCreatePlayer can apply it to a player built later;
     * getVolume returns this stored rate.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        logDebug(TAG, "setRate: " + speed);
        rate = speed;
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        player.setSpeed(speed);
    }

    /**
     * Prepares without playing: it sets paused, stores the url and type, builds the player, sets
     * it to volume 0 and calls prepareAsync, so the prepared state does not auto-start. It always
     * returns 0, even after an exception, which is only logged.
     */
    @Override
    public int getFileStatus(String path, MTVodPlayerConstants.SourceFileType fileType) {
        logDebug(TAG, "prepare: " + path);
        try {
            setPaused(true);
            url = path;
            sourceType = fileType;
            logDebug(TAG, "prepare: " + hashCode());
            internalCreatePlayer(path);
            final IKSMediaPlayer player = mediaPlayer;
            if (player != null) {
                // Volume 0 is set directly on the player; the stored volume and mute come back
                // through setKeepScreenOn in startInternal once the player is unpaused.
                player.setVolume(0.0f, 0.0f);
                if (reportHandler != null) {
                    reportHandler.onTimeRecorded(vodPlayer, "MTVOD_P_A_REQUEST_PREPARE_TIME", System.currentTimeMillis());
                }
                player.prepareAsync();
                setSurfaceInternal();
            }
        } catch (Exception e) {
            logAndUpload(TAG, "prepare Exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Runs the task at once on the main thread and otherwise posts it there, so the task may run
     * after the caller has returned.
     */
    protected void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Opens and plays the path as video through openSource and returns its result.
     */
    @Override
    public int getSourceType(String path) {
        return openSource(path, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean setCompatMode(boolean onoff) {
        return false;
    }

    /**
     * Stores the flag, so internalCreatePlayer can apply it to a player built later.
     */
    @Override
    public void setLooping(boolean onoff) {
        logDebug(TAG, "setLoop: " + onoff);
        loop = onoff;
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        player.setLooping(onoff);
    }

    @Override
    public void setFullScreen(boolean onoff) {
    }

    @Override
    public int getHeight() {
        return videoHeight;
    }

    /**
     * Resumes through resumeInternal, which needs a player built by an earlier prepare or
     * openSource.
     */
    @Override
    public void start() {
        logDebug(TAG, "resume: ");
        resumeInternal();
    }

    @Override
    public int getPlayerType() {
        return 4;
    }

    /**
     * Stores the mute flag; while paused, nothing reaches the player. Otherwise the player gets 0
     * when muted, else the stored volume, or 1.0 when none was set. Examples: volume -1 with mute
     * false gives 1.0; volume 0.4 with mute true gives 0.
     */
    @Override
    public void setKeepScreenOn(boolean onoff) {
        logDebug(TAG, "setMute: " + onoff);
        mute = onoff;
        if (paused) {
            return;
        }
        float value = volume >= 0 ? volume : 1.0f;
        float distVolume = mute ? 0.0f : value;
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        player.setVolume(distVolume, distVolume);
        requestAudioFocusIfPlaying();
    }

    @Override
    public int getStatus() {
        return playerState;
    }

    /**
     * Stores the volume and applies it to the player only when not paused. It ignores mute, so the
     * level the player ends up with depends on which of this and setKeepScreenOn ran last.
     */
    @Override
    public void setVolume(float v) {
        volume = v;
        if (!paused) {
            IKSMediaPlayer player = mediaPlayer;
            if (player != null) {
                player.setVolume(v, v);
            }
            requestAudioFocusIfPlaying();
        }
    }

    /**
     * Logs locally only, tagged with this proxy's hash code to tell instances apart.
     */
    protected void logDebug(String tag, String msg) {
        Log.i(tag, tag + "msg: " + msg + ", StreamLakeVodPlayer-instance: " + hashCode());
    }

    @Override
    public boolean supportsKey(Key key) {
        return false;
    }

    /**
     * Builds a readable map from the SDK debug info, the getPlayInfo entries and a state name; any
     * exception yields an empty map. Bitrate is divided by 1000 and truncated, so 1500000 becomes
     * "1500kbps", and cache bytes divided by 1000 give kB.
     */
    @Override
    public Map<String, Object> getDebugInfo() {
        try {
            final IKSMediaPlayer player = mediaPlayer;
            if (player == null) {
                return new HashMap<>();
            }
            KSMediaPlayerDebugInfo debugInfo = player.getDebugInfo();
            Map<String, Object> paramsMap = new HashMap<>();
            if (debugInfo != null) {
                paramsMap.put("DEBUG_INFO_SDK_VERSION", debugInfo.version);
                String unit = "kbps";
                paramsMap.put("DEBUG_INFO_METADATA", debugInfo.width + "*" + debugInfo.height + "," + (long) (debugInfo.videoBitrate / 1000) + unit + "," + debugInfo.metaFps + "fps");
                paramsMap.put("DEBUG_INFO_VDEC_INFO", debugInfo.videoCodec);
                paramsMap.put("DEBUG_INFO_ADEC_INFO", debugInfo.audioCodec + "Channel");
                paramsMap.put("DEBUG_INFO_PLAYER_ERROR", lastError);
                paramsMap.put("DEBUG_INFO_CACHE_INFO", "audio:" + debugInfo.audioCacheDurationMs + "ms," + (debugInfo.audioCacheBytes / 1000) + "kB, video:" + debugInfo.videoCacheDurationMs + "ms," + (debugInfo.videoCacheBytes / 1000) + "kB");
                paramsMap.put("DEBUG_INFO_DOWNLOAD_SPEED", debugInfo.mDownloadSpeed + "kB/s");
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_DNS_COST", debugInfo.firstScreenCostDnsAnalyze);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_HTTP_LINK_COST", debugInfo.firstScreenCostHTTPConnect);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_OPEN_STREAM_COST", debugInfo.firstScreenCostOpenInput);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_PARSE_STREAM_COST", debugInfo.firstScreenCostFindStreamInfo);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_VIDEO_DECODE_COST", debugInfo.firstScreenCostDecodeFirstFrame);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_HTTP_FST_DATA_COST", debugInfo.firstScreenTimeHttpFstData);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_OPEN_DECODER_COST", debugInfo.firstScreenTimeCodecOpen);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_FIRST_PKT_COST", debugInfo.firstScreenTimePktReceive);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_RENDERED_COST", debugInfo.stepCostFirstFrameRender);
                paramsMap.put("DEBUG_INFO_FIRST_FRAME_TOTAL_COST", debugInfo.totalCostFirstScreen);
                paramsMap.put("DEBUG_INFO_DECODE_DROP_FRAME", debugInfo.decodeDroppedFrame);
                paramsMap.put("DEBUG_INFO_VIDEO_RENDER_DROP_FRAME", debugInfo.videoRenderDroppedFrame);
            }
            paramsMap.putAll(getPlayInfo());
            // Maps the stored state code to a name; any other code gives UNKNOWN.
            if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_IDLE");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ASYNC_PREPARING) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PREPARING");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PREPARED");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PAUSED");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PLAYING");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PLAYBACK_COMPLETED");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ERROR) {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "STATE_ERROR");
            } else {
                paramsMap.put("DEBUG_INFO_PLAYER_STATUS", "UNKNOWN");
            }
            return paramsMap;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    @Override
    public int getWidth() {
        return videoWidth;
    }

    /**
     * Returns the stored playback rate.
     */
    @Override
    public float getVolume() {
        return rate;
    }

    @Override
    public int getDuration() {
        final IKSMediaPlayer player = mediaPlayer;
        if (player != null) {
            return (int) player.getDuration();
        }
        return 0;
    }

    /**
     * Logs locally and writes the same text, which includes the current url, through Logan.w.
     */
    protected void logAndUpload(String tag, String msg) {
        String s = tag + "msg: " + msg + ", StreamLakeVodPlayer-instance: " + hashCode() + ", txplayUrl : " + url;
        Log.i(tag, s);
        Logan.w(s, 3);
    }

    /**
     * Returns false while paused, even if the SDK player reports that it is playing.
     */
    @Override
    public boolean isPlaying() {
        final IKSMediaPlayer player = mediaPlayer;
        return player != null && !paused && player.isPlaying();
    }

    /**
     * Reads the bitmap from the texture view; returns null before any view is attached.
     */
    @Override
    public Bitmap captureFrame() {
        if (textureView != null) {
            return textureView.getVideoBitmap();
        }
        return null;
    }

    @Override
    public void setSourceTag(String sourceTag) {
    }

    /**
     * Returns a summary map of bitrate, fps, codec and resolution; it is empty when there is no
     * player or debug info, or on any exception.
     */
    @Override
    public Map<String, Object> getPlayInfo() {
        try {
            final IKSMediaPlayer player = mediaPlayer;
            if (player == null) {
                return new HashMap<>();
            }
            KSMediaPlayerDebugInfo debugInfo = player.getDebugInfo();
            if (debugInfo == null) {
                return new HashMap<>();
            }
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("COMMON_INFO_PLAYER_TYPE", 3);
            paramsMap.put("COMMON_INFO_BITRATE", debugInfo.videoBitrate);
            paramsMap.put("COMMON_INFO_AUDIO_BITRATE", debugInfo.audioBitrate);
            paramsMap.put("COMMON_INFO_FPS", debugInfo.metaFps);
            paramsMap.put("COMMON_INFO_DECODER_TYPE", debugInfo.videoCodec);
            paramsMap.put("COMMON_INFO_RESOLUTION", debugInfo.width + "x" + debugInfo.height);
            return paramsMap;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    @Override
    public void setDataSource(String source) {
    }

    /**
     * Stores the mode and, when a texture view exists, maps 0 to scaling mode 1 and 1 to 2; other
     * values leave the view's mode unchanged. It always reports the view size afterwards.
     */
    @Override
    public void seekTo(int mode) {
        scalingMode = mode;
        if (textureView != null) {
            if (mode == 0) {
                textureView.setVideoScalingMode(1);
            } else if (mode == 1) {
                textureView.setVideoScalingMode(2);
            }
        }
        reportViewSize(textureView);
    }

    /**
     * Delegates to setCacheMode with requestStart false, so this stop clears all per-playback
     * flags.
     */
    @Override
    public int setSoundMode(boolean onoff) {
        return setCacheMode(onoff, false);
    }

    @Override
    public void setPlayerOptions(Map<String, Object> options) {
    }

    /**
     * Stores the decode type; a positive value is forced on the builder for players built
     * afterwards.
     */
    @Override
    public void setRenderMode(int mode) {
        logDebug(TAG, "setDecoderMode: " + mode);
        decoderMode = mode;
    }

    /**
     * Rejects an empty url with -1. Otherwise it requests play, stores the type and url, and
     * starts through startInternal, which plays a prepared player or builds and prepares one that
     * auto-starts. It returns -2 only when startInternal throws, because creation errors inside
     * startInternal are caught and logged.
     */
    @Override
    public int openSource(String urlStr, @NonNull MTVodPlayerConstants.SourceFileType contentType) {
        MTVodReportHandlerUtils.reportLog(vodPlayer, "MTVOD_P_A_REQUEST_PLAY_KS");
        logDebug(TAG, "startVodPlay: " + urlStr + contentType.getName());
        if (TextUtils.isEmpty(urlStr)) {
            return -1;
        }
        // playRequested is set before starting, so the start events sent from the prepared and
        // rendering callbacks are not held back.
        setPlayRequested(true);
        this.sourceType = contentType;
        this.url = urlStr;
        try {
            Log.i(TAG, "startVodPlay: " + this.hashCode());
            startInternal(mediaPlayer);
            if (progressTimer != null) {
                progressTimer.start();
            }
            return 0;
        } catch (Exception e) {
            logAndUpload(TAG, "startVodPlay Exception = " + e.getMessage());
            return -2;
        }
    }

    /**
     * Needs a player. paused is set before the SDK pause, so a late rendering callback pauses
     * again and the prepared state does not auto-start. Exceptions are swallowed.
     */
    @Override
    public void pause() {
        logDebug(TAG, "pause: ");
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        try {
            abandonAudioFocus();
            setPaused(true);
            player.pause();
            netStatusManager.pause();
        } catch (Exception e) {
        }
    }

    /**
     * Seeks the current player to msec and marks seeking until a completion event clears it;
     * without a player the call is dropped, not stored.
     */
    @Override
    public void setStartPosition(int msec) {
        logDebug(TAG, "seek: " + msec);
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        seeking = true;
        player.seekTo(msec);
    }

    /**
     * Also hands the listener to the progress timer, which the constructor created.
     */
    @Override
    public void setPlayListener(IMTVodPlayListener listener) {
        playListener = listener;
        progressTimer.setListener(playListener);
    }

    /**
     * Tears down in this order: stop reconnect and the timer; stop the player and detach its
     * surface before the asynchronous release; release net status and all surfaces; call the audio
     * focus helper. Last, it clears every per-playback flag, so a later start builds a fresh
     * player.
     */
    @Override
    public void release() {
        logDebug(TAG, "release: ");
        stopReconnectAndTimer();
        final IKSMediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                player.stop();
                player.setSurface(null);
                player.releaseAsync(null);
            } catch (Exception e) {
                logDebug(TAG, "release: Exception = " + e.getMessage());
            }
        }
        if (netStatusManager != null) {
            netStatusManager.release();
        }
        releaseSurfaces();
        releasePlaceholderSurface();
        abandonAudioFocus();
        resetState(false);
    }

    /**
     * Stops and releases the current player and sets the state back to idle. It returns -1 with no
     * player and 0 otherwise, even after an exception. requestStart is passed to resetState as
     * keepCache.
     */
    @Override
    public int setCacheMode(boolean onoff, boolean requestStart) {
        logDebug(TAG, "stopPlay: ");
        IKSMediaPlayer player = mediaPlayer;
        if (player == null) {
            return -1;
        }
        try {
            MTVodReportHandlerUtils.reportLog(vodPlayer, "MTVOD_P_A_REQUEST_STOP_KS");
            stopReconnectAndTimer();
            player.stop();
            player.setSurface(null);
            player.releaseAsync(null);
            netStatusManager.stop();
            resetState(requestStart);
            playerState = KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE;
            logDebug(TAG, "stopPlay: success");
        } catch (Exception e) {
            logDebug(TAG, "stopPlay: Exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Releases and clears both the Surface and the stored texture; an exception is printed and the
     * remaining steps are skipped.
     */
    protected void releaseSurfaces() {
        try {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the path as video through getFileStatus and returns its result, which is always 0.
     */
    @Override
    public int getSourceIndex(String filePath) {
        return getFileStatus(filePath, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    /**
     * Stores a start position that only the next player built uses, through seekAtStart.
     */
    @Override
    public void setBufferSize(int bufferSize) {
        logDebug(TAG, "setStartTime: " + bufferSize);
        startTime = bufferSize;
    }

    /**
     * Reads the displayOpaque option when it is a Boolean; the next applyDisplayOpaque call uses
     * it. A positive getBufferPercent value is passed to the progress timer's setIntervalMs.
     */
    @Override
    public void applyConfig(MTVodPlayConfig cfg) {
        if (cfg == null) {
            return;
        }
        HashMap<String, Object> options = cfg.getOptions();
        if (options != null) {
            Object openOption = options.get("displayOpaque");
            if (openOption instanceof Boolean) {
                displayOpaque = (Boolean) openOption;
            }
        }
        if (cfg.getBufferPercent() > 0 && progressTimer != null) {
            progressTimer.setIntervalMs(cfg.getBufferPercent());
        }
    }

    /**
     * Reads the engine selector flags that change how events are reported, takes the vod player
     * from the config and, when both the selector and config.isUseCache allow it, binds a
     * placeholder surface right away. Run it before playback starts, because internalCreatePlayer
     * reads initConfig when the buffer feature is on.
     */
    @Override
    public void initPlayer(MTVodPlayInitConfig config) {
        initConfig = config;
        if (MTVodPlayerEngineSelector.getInstance().isRenderingEnabled(pageName)) {
            preferFirstFrameReport = true;
        }
        useFastFirstFrame = MTVodPlayerEngineSelector.getInstance().isCallbackWithTimeEnabled();
        useAltEventHandler = MTVodPlayerEngineSelector.getInstance().isCallbackDecodeAsRenderingEnabled();
        if (config != null) {
            vodPlayer = config.getPlayer();
            StreamLakeVodEngine.reportLicenseRegister(vodPlayer);
            // The flag is set before createPlaceholderSurface runs, because that method checks it.
            useSurfacePlaceholder = MTVodPlayerEngineSelector.getInstance().isPlaceholderSurfaceEnabled() && config.isUseCache();
            createPlaceholderSurface();
        }
    }

    /**
     * Synchronized because texture callbacks on the main thread and the start and prepare paths
     * both call it; a null surface detaches the player's output.
     */
    protected synchronized void setSurfaceInternal() {
        final IKSMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.setSurface(surface);
            Log.i(TAG, "setSurfaceInternal: " + surface);
        }
    }

    private void setPlayRequested(boolean v) {
        playRequested = v;
    }

    /**
     * True only for a muted init config while paused, that is, a silent preload that has not been
     * started.
     */
    private boolean isFirstFrameReportAllowed() {
        return initConfig != null && initConfig.isMute() && paused;
    }

    private void setupTextureListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
                // errorFound means a new Surface has to be made from the incoming texture.
                boolean errorFound = false;
                // reuse the previous texture when the same view is attached again
                if (!viewChanged && BasePlayerProxy.this.surfaceTexture != null) {
                    try {
                        textureView.setVideoSurfaceTexture(BasePlayerProxy.this.surfaceTexture);
                    } catch (Exception e) {
                        releaseSurfaces();
                        errorFound = true;
                    }
                } else {
                    errorFound = true;
                }
                if (errorFound) {
                    releasePlaceholderSurface();
                    BasePlayerProxy.this.surfaceTexture = surfaceTexture;
                    Log.i(TAG, "onSurfaceTextureAvailable: new Surface" + BasePlayerProxy.this.hashCode());
                    surface = new Surface(surfaceTexture);
                    setSurfaceInternal();
                }
            }

            // Returning false tells TextureView not to release the texture itself, so it stays in
            // the field for reuse when the same view is attached again; releaseSurfaces frees it
            // later.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                BasePlayerProxy.this.surfaceTexture = surfaceTexture;
                return false;
            }

            // Stores the texture again so the field follows the view's current texture.
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                BasePlayerProxy.this.surfaceTexture = surfaceTexture;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * Called on each net status tick with a non-null listener; subclasses build the status event.
     */
    abstract void onNetStatusChanged(IMTVodPlayListener listener);

    /**
     * Called by the reconnect callback right after the 2103 event; subclasses perform the retry.
     */
    abstract void retryReconnect();

    /**
     * Protected so that subclasses set the same flag that holds back volume changes, blocks
     * auto-start and triggers re-pausing.
     */
    protected void setPaused(boolean p) {
        paused = p;
    }

    /**
     * Returns the seeking flag.
     */
    @Override
    public boolean isLoading() {
        return seeking;
    }

    /**
     * Posts to the main thread because it touches the texture view; the opaque value is read when
     * the task runs, not when it is posted.
     */
    private void applyDisplayOpaque() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (textureView != null) {
                    textureView.setDisplayOpaque(displayOpaque);
                }
            }
        });
    }

}
