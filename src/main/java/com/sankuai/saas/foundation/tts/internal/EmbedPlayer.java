/*
 * Speech engine backed by the embedded TTSManager and TTSPlayer. init builds the manager singleton
 * once and forwards its init result to the given callback, then creates a fresh player. playTTS
 * stops any current speech and plays the new text through one shared callback object. That object
 * reports success on end and failure on error to the caller's PlayerPlayCallback.
 */
package com.sankuai.saas.foundation.tts.internal;

import android.content.Context;

import com.meituan.ai.speech.embedtts.TTSConfig;
import com.meituan.ai.speech.embedtts.TTSManager;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSStatusListener;
import com.meituan.ai.speech.embedtts.player.TTSPlayer;
import com.meituan.ai.speech.embedtts.player.TTSPlayerCallback;
import com.sankuai.saas.foundation.tts.util.TTSUtils;

class EmbedPlayer extends BaseTTSPlayer {
    static final String TAG = "EmbedPlayer";
    static final String TTS_CLIENT_ID = "YOUR_EMBED_TTS_CLIENT_ID";
    static final String TTS_CLIENT_SECRET = "YOUR_EMBED_TTS_CLIENT_SECRET";
    private TTSPlayer player;
    private TTSConfig mTtsConfig = new TTSConfig();
    MyTTSPlayerCallback ttsPlayerCallback;

    @Override
    void init(Context context, String uuid, PlayerInitCallBack callBack) {
        // The manager and its status listener are set up only when no instance exists yet; on
        // later inits the passed callBack is never called from here.
        if (TTSManager.getInstance() == null) {
            new TTSManager.Builder()
                    .setAuthParams(TTS_CLIENT_ID, TTS_CLIENT_SECRET)
                    .setUUID(uuid)
                    .setLog(3)
                    .build(context);

            TTSManager.getInstance().setEmbedTTSStatusListener(new IEmbedTTSStatusListener() {
                @Override
                public void initComplete(boolean success) {
                    if (callBack != null) {
                        callBack.initComplete(success);
                    }
                }

                @Override
                public void complete(boolean success) {
                    log("IEmbedTTSStatusListener complete");
                }

                @Override
                public void start() {
                    log("IEmbedTTSStatusListener start");
                }
            });
        }
        // A new player is built on every init, even when the manager already existed.
        player = new TTSPlayer.Builder().build();
    }

    @Override
    void playTTS(String text, PlayerPlayCallback callback) {
        if (ttsPlayerCallback == null) {
            ttsPlayerCallback = new MyTTSPlayerCallback();
        }
        // The single callback object is rebound to the latest text and caller, so events are
        // reported with whatever was set last.
        ttsPlayerCallback.setPlayerPlayCallback(text, callback);
        // Stopping first ends any speech still in progress before the new text starts.
        player.stop();
        player.play(TTS_CLIENT_ID, text, mTtsConfig, ttsPlayerCallback);
    }

    @Override
    boolean isInitialized() {
        // Reflects only that init has run and built a player, not whether the engine reported a
        // successful init.
        return player != null;
    }

    @Override
    boolean isPlaying() {
        return player.isPlaying();
    }

    class MyTTSPlayerCallback implements TTSPlayerCallback {

        String mText;
        PlayerPlayCallback mPlayCallback;

        public void setPlayerPlayCallback(String text, PlayerPlayCallback playerPlayCallback) {
            mText = text;
            mPlayCallback = playerPlayCallback;
        }

        @Override
        public void onReady() {
            log("TTSPlayerCallback onReady");
        }

        @Override
        public void onStart() {
            log("TTSPlayerCallback onStart");
        }

        @Override
        public void onBuffer() {
            log("TTSPlayerCallback onBuffer");
        }

        @Override
        public void onEnd() {
            log("TTSPlayerCallback onEnd");
            // End of playback counts as success: it is reported with the text and tag before the
            // caller is told.
            TTSUtils.reportTTSPlaySuccess(mText,TAG);
            if (mPlayCallback != null) {
                mPlayCallback.onSuccess();
            }
        }

        @Override
        public void onDataSynthesised(byte[] voiceData, int rank) {

        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            log("TTSPlayerCallback onFailed:code=" + errCode + ",message=" + errMsg + " text=" + mText + " player=EmbedPlayer");
            // A failure is reported with the engine code and message, then passed on to the caller
            // together with the text.
            TTSUtils.reportTTSPlayFailed(errCode, errMsg, mText, TAG);
            if (mPlayCallback != null) {
                mPlayCallback.onFailed(mText, errCode, errMsg);
            }
        }

        @Override
        public void onStop() {
            log("TTSPlayerCallback onStop");
        }
    }
}
