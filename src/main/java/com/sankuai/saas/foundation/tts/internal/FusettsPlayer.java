/*
 * Speech engine backed by the fuse TTSManager singleton. init passes an environment (app id, uuid,
 * offline defaults) and a callback that turns init events into PlayerInitCallBack results. playTTS
 * reuses one lazily built synthesis config, refreshes its voice and mode, stops any current speech
 * and starts the new text. A shared event callback keeps the isPlaying flag and reports each
 * outcome to the caller's PlayerPlayCallback.
 */
package com.sankuai.saas.foundation.tts.internal;

import android.content.Context;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.callback.TTSCallback;
import com.meituan.ai.speech.fusetts.callback.TTSEvent;
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment;
import com.meituan.ai.speech.fusetts.config.TTSInitConfig;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.tts.util.TTSUtils;

import org.jetbrains.annotations.NotNull;

class FusettsPlayer extends BaseTTSPlayer {
    static final String TAG = "FusettsPlayer";
    static final String TTS_CLIENT_ID = "YOUR_FUSE_TTS_CLIENT_ID";
    static final String TTS_CLIENT_SECRET = "YOUR_FUSE_TTS_CLIENT_SECRET";
    private boolean isPlaying = false;
    private TTSSynthesisConfig mTtsSynthesisConfig;
    MyTTSPlayerCallback ttsPlayerCallback;

    /**
     * Builds the config on first use and returns the same instance afterwards; synchronized so
     * that two first calls cannot each create one. Credentials, PCM output, 16000 Hz sampling, no
     * audio cache, and fixed volume and speed are set only here.
     */
    private synchronized TTSSynthesisConfig initTTSSynthesisConfig() {
        if (mTtsSynthesisConfig == null) {
            mTtsSynthesisConfig = new TTSSynthesisConfig();
            mTtsSynthesisConfig.setAppKey(TTS_CLIENT_ID);
            mTtsSynthesisConfig.setSecretKey(TTS_CLIENT_SECRET);
            mTtsSynthesisConfig.setSynthMode(TTSUtils.getSynthMode());
            mTtsSynthesisConfig.setVoiceName(TTSUtils.getVoiceName());
            mTtsSynthesisConfig.setVolume(50);
            mTtsSynthesisConfig.setSpeed(50);
            mTtsSynthesisConfig.setOutputAudioFormat("pcm");
            mTtsSynthesisConfig.setEnableAudioCache(false);
            mTtsSynthesisConfig.setSampleRate(16000);
        }
        return mTtsSynthesisConfig;
    }

    @Override
    void init(Context context, String uuid, PlayerInitCallBack callBack) {
        ITTSEnvironment iTTSEnvironment = new ITTSEnvironment() {
            @Override
            public int getAppId() {
                // The app's version code is supplied as the app id.
                return SaContext.getVersionCode();
            }

            @NotNull
            @Override
            public String getUUID() {
                return uuid;
            }

            @NotNull
            @Override
            public TTSInitConfig ttsInitConfig() {
                TTSInitConfig ttsInitConfig = new TTSInitConfig();
                ttsInitConfig.setDefaultOfflineVoiceName("xiaoyu");
                ttsInitConfig.setCacheMaxSize(200);
                return ttsInitConfig;
            }
        };
        TTSCallback ttsCallback = new TTSCallback() {
            @Override
            public void onEvent(@NotNull TTSEvent ttsEvent) {
                // 112 初始化成功，113 初始化失败
                switch (ttsEvent.getCode()) {
                    // Event codes other than 112 and 113 are ignored, so callBack hears only the
                    // init outcome.
                    case 112:
                        if (callBack != null) {
                            callBack.initComplete(true);
                        }
                        break;
                    case 113:
                        if (callBack != null) {
                            callBack.initComplete(false);
                        }
                }
            }
        };

        TTSManager.Companion.getInstance().initTTSManager(context, iTTSEnvironment, ttsCallback);
    }

    @Override
    void playTTS(String text, PlayerPlayCallback callback) {
        if (ttsPlayerCallback == null) {
            ttsPlayerCallback = new MyTTSPlayerCallback();
        }
        ttsPlayerCallback.setPlayerPlayCallback(text, callback);
        TTSSynthesisConfig config = initTTSSynthesisConfig();
        // Voice and mode are set again on each call because the cached config otherwise keeps the
        // values from its first build; this picks up whatever TTSUtils returns now.
        config.setVoiceName(TTSUtils.getVoiceName());
        config.setSynthMode(TTSUtils.getSynthMode());
        TTSManager.Companion companion = TTSManager.Companion;
        // Stopping first ends any speech still in progress before the new text starts.
        companion.getInstance().stop();
        companion.getInstance().start(text, config, ttsPlayerCallback);
    }

    @Override
    boolean isInitialized() {
        return mTtsSynthesisConfig != null;
    }

    @Override
    public boolean isPlaying() {
        // Changed only by playback events in MyTTSPlayerCallback, not by playTTS itself.
        return isPlaying;
    }

    class MyTTSPlayerCallback implements TTSCallback {

        String mText;
        PlayerPlayCallback mPlayCallback;

        public void setPlayerPlayCallback(String text, PlayerPlayCallback playerPlayCallback) {
            mText = text;
            mPlayCallback = playerPlayCallback;
        }

        @Override
        public void onEvent(@NotNull TTSEvent ttsEvent) {
            // Codes 211 and 422 set isPlaying, and 424 clears it. Only 426 counts as success,
            // while 313 and 427 count as failure; codes without a case change nothing.
            switch (ttsEvent.getCode()) {
                case 211:
                    log("调用开始播放");
                    isPlaying = true;
                    break;
                case 422:
                    log("播放开始");
                    isPlaying = true;
                    break;
                case 424:
                    log("播放停止");
                    isPlaying = false;
                    break;
                case 426:
                    log("播放完成");
                    TTSUtils.reportTTSPlaySuccess(mText, TAG);
                    if (mPlayCallback != null) {
                        mPlayCallback.onSuccess();
                    }
                    isPlaying = false;
                    break;
                // 合成或播放失败
                case 313:
                case 427:
                    isPlaying = false;
                    // The failure code comes from the event value, not the event code, so callers
                    // and reports get the value carried by a 313 or 427 event rather than 313 or
                    // 427 themselves.
                    int code = ttsEvent.getValue();
                    String message = ttsEvent.getMessage();
                    log("TTSPlayerCallback onFailed:code=" + code + ",message=" + message + " text=" + mText + " player=FusettsPlayer");
                    TTSUtils.reportTTSPlayFailed(code, message, mText, TAG);
                    if (mPlayCallback != null) {
                        mPlayCallback.onFailed(mText, code, message);
                    }
                    break;
            }
        }
    }
}
