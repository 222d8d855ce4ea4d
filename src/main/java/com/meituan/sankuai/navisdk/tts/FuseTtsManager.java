/*
 * Speaks navigation prompts through the fused speech SDK's TTSManager singleton. init checks that
 * the SDK classes are present, builds the synthesis and environment configs and starts the SDK. It
 * marks the manager unavailable when the classes are missing, and sets playing once it finishes.
 * playText stops any current speech and unmutes the turn-by-turn voice. For ring types 1 to 8 it
 * plays a beep first and then, after a 500 ms delay, requests audio focus and starts synthesis.
 * Failure, completion and stop events mute the turn-by-turn voice again through
 * postSetTbtTtsMuted. stop2 cancels beeps, pending delayed work on the shared main handler and SDK
 * playback.
 */
package com.meituan.sankuai.navisdk.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.callback.TTSCallback;
import com.meituan.ai.speech.fusetts.callback.TTSEvent;
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment;
import com.meituan.ai.speech.fusetts.config.TTSInitConfig;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.logic.BuildConfig;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.utils.SoundPoolUtils;

public class FuseTtsManager extends BaseTtsManager {
    private static final String TAG = "FuseTtsManager";
    /**
     * Built once in init and reused for every start call. It is set before playing turns true, so
     * the play paths never see it unset.
     */
    private TTSSynthesisConfig synthesisConfig;

    public FuseTtsManager(@NonNull ICallManager callManager) {
        super(callManager);
    }

    @Override
    public void init(Context context, int appId) {
        // A manager already marked unavailable is never initialized again.
        try {
            if (!available) {
                return;
            }
            LogHolder.log(Log.INFO, "检查融合TTS环境");
            // 融合TTS的类不在 apk 中时，这里会抛出 NoClassDefFoundError
            new TTSInitConfig();
            LogHolder.log(Log.INFO, "有融合TTS环境");
            // The synthesis config is built before the environment and the SDK start.
            synthesisConfig = createSynthesisConfig();
            ITTSEnvironment environment = createEnvironment(appId);
            initFuseEnvironment(context, environment);
            LogHolder.log(Log.INFO, "有融合TTS环境 初始化成功");
            playing = true;
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LogHolder.log(Log.INFO, "无融合TTS环境");
            available = false;
        } finally {
            if (!available) {
                //不可用时不再向上抛出异常
                return;
            }
        }
    }

    /**
     * Both completion and error of the beep go on to speech. A stopped beep ends the prompt
     * without speaking or muting.
     */
    private void playWithBeep(NaviTts naviTts) {
        SoundPoolUtils.playBeep(new SoundPoolUtils.BeepSoundPlayListener() {
            @Override
            public void onStop() {
            }

            @Override
            public void onComplete() {
                playAfterBeep(naviTts);
            }

            @Override
            public void onError() {
                playAfterBeep(naviTts);
            }
        });
    }

    /**
     * Empty or missing text only mutes. Otherwise speech is delayed by POST_DELAY_MS on the main
     * handler, where stop2 can still cancel it.
     */
    private void playAfterBeep(NaviTts naviTts) {
        if (naviTts == null || TextUtils.isEmpty(naviTts.text)) {
            postSetTbtTtsMuted(true);
            return;
        }
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFocusAndPlay(naviTts);
            }
        }, POST_DELAY_MS);
    }

    @NonNull
    private ITTSEnvironment createEnvironment(final int appId) {
        final TTSInitConfig initConfig = createInitConfig();
        return new ITTSEnvironment() {
            @Override
            public int getAppId() {
                return appId;
            }

            @NonNull
            @Override
            public TTSInitConfig ttsInitConfig() {
                return initConfig;
            }

            @NonNull
            @Override
            public String getUUID() {
                InitManager initManager = callManager.get(InitManager.class);
                if (initManager == null) {
                    Statistic.newEntity().monitor(getClass(), "getUUID", "initManager null");
                    return "";
                }
                return initManager.getUuid();
            }
        };
    }

    @NonNull
    private TTSInitConfig createInitConfig() {
        TTSInitConfig ttsInitConfig = new TTSInitConfig();
        ttsInitConfig.setDefaultOfflineVoiceName("xiaoyu");
        ttsInitConfig.setDefaultLanguage("zh_CN");
        ttsInitConfig.setShouldUseDyLoader(BuildConfig.IS_SNAPSHOT);
        ttsInitConfig.setCacheMaxSize(200);
        return ttsInitConfig;
    }

    @NonNull
    private TTSSynthesisConfig createSynthesisConfig() {
        TTSSynthesisConfig config = new TTSSynthesisConfig();
        config.setAppKey(Navigator.getInstance().getInfoProvider().getTtsAppKey());
        config.setSecretKey(Navigator.getInstance().getInfoProvider().getTtsSecretKey());
        config.setSynthMode("2");
        config.setVoiceName("xiaoyu");
        config.setSpeed(50);
        config.setVolume(100);
        config.setOutputAudioFormat("pcm");
        return config;
    }

    /**
     * Counts every init attempt. Catching Error as well as Exception keeps linkage errors thrown
     * by the SDK from escaping; they just mark the manager unavailable.
     */
    private void initFuseEnvironment(Context context, @NonNull ITTSEnvironment environment) {
        NaviRaptor.getInstance().reportEvent("mt_navi_fuse_tts_init_count");
        try {
            TTSManager.Companion.getInstance().initTTSManager(context, environment, new TTSCallback() {
                @Override
                public void onEvent(@NonNull TTSEvent event) {
                    // 113：初始化失败
                    if (event.getCode() == 113) {
                        NaviRaptor.getInstance().reportEvent("mt_navi_fuse_tts_init_fail_count");
                    }
                }
            });
        } catch (Error | Exception e) {
            available = false;
            LoganProxy.w("Shadow-MtNavi-" + TAG + " 融合TTS环境 加载异常:" + e.getMessage(), 3);
        }
    }

    @Override
    public void playText(final NaviTts naviTts) {
        // A null prompt is recorded and ignored. A manager whose init has not set playing drops
        // the prompt silently.
        if (naviTts == null) {
            Statistic.newEntity().monitor(getClass(), "playText", "naviTts is null");
            return;
        }
        if (!isPlaying()) {
            return;
        }
        Statistic.ofString("id", naviTts.id).logEntry("tts_input_text");
        // Any speech, beep or delayed play still pending is cancelled first, so a new prompt
        // replaces the old one.
        stop2();
        // Unmutes the turn-by-turn voice first. The end paths further on mute it again.
        postSetTbtTtsMuted(false);
        // Ring type 0 and unlisted types speak at once. Types 1 to 8 get the beep first.
        switch (naviTts.ringType) {
            case 0:
                requestFocusAndPlay(naviTts);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                //带铃声的播报，先播放提示音
                playWithBeep(naviTts);
                break;
            default:
                requestFocusAndPlay(naviTts);
                break;
        }
    }

    private void requestFocusAndPlay(final NaviTts naviTts) {
        // When navigation is not active this does nothing, not even muting.
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return;
        }
        if (naviTts == null) {
            Statistic.logLogan("tts_play_navi_tts_null");
            postSetTbtTtsMuted(true);
            return;
        }
        MTAudioController audioController = callManager.get(MTAudioController.class);
        // Without an MTAudioController, playback goes ahead without requesting focus. If focus is
        // refused, the voice is muted and the prompt skipped.
        if (audioController != null) {
            boolean isFocusGranted = audioController.requestAudioFocus2();
            if (!isFocusGranted) {
                Statistic.ofString("id", naviTts.id).logEntry("tts_play_request_audio_focus_failed");
                postSetTbtTtsMuted(true);
                return;
            }
        }
        startSynthesis(naviTts);
    }

    private void startSynthesis(final NaviTts naviTts) {
        NaviRaptor.getInstance().reportEvent("mt_navi_fuse_tts_play_count");
        // Other event codes are ignored, so the voice stays unmuted until one of these three
        // arrives.
        TTSManager.Companion.getInstance().start(naviTts.text, synthesisConfig, new TTSCallback() {
            @Override
            public void onEvent(@NonNull TTSEvent event) {
                switch (event.getCode()) {
                    case 313: // 播放失败
                        Statistic.ofString("errorText", event.getMessage())
                                .putInt("errorCode", event.getValue())
                                .putString("text", naviTts.text)
                                .putString("id", naviTts.id)
                                .logEntry("tts_input_fail");
                        NaviRaptor.getInstance().reportEvent("mt_navi_fuse_tts_play_fail_count");
                        postSetTbtTtsMuted(true);
                        break;
                    case 311: // 播放完成
                        Statistic.ofString("id", naviTts.id).logEntry("tts_play_complete");
                        postSetTbtTtsMuted(true);
                        break;
                    case 312: // 播放停止
                        Statistic.ofString("id", naviTts.id).logEntry("tts_play_stop");
                        postSetTbtTtsMuted(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void stop2() {
        // Does nothing until init has set playing. The handler cleared below is shared by all
        // BaseTtsManager instances, so their pending mute changes are dropped too.
        if (!isPlaying()) {
            return;
        }
        SoundPoolUtils.notifyListeners();
        getMainHandler().removeCallbacksAndMessages(null);
        TTSManager.Companion.getInstance().stop();
    }
}
