/*
 * Queues text for speech and plays one item at a time, through either a fused engine or an
 * embedded engine that a remote switch picks for each item. playTTS appends to mPlayList and calls
 * tryDoPlay. tryDoPlay takes the head of the queue, creates and initializes the chosen player on
 * first use, and returns early while a player is still speaking. Each player's success callback
 * calls tryDoPlay again, so the queue drains as a chain of callbacks rather than a loop. A failure
 * on the fused engine puts the text back at the head and retries it on the embedded engine.
 */
package com.sankuai.saas.foundation.tts.internal;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.tts.util.TTSUtils;

import java.util.LinkedList;

public class TTSPlayerManager {

    /**
     * Pending texts in play order. Text that cannot play yet goes back to the head with
     * offerFirst, so it is the next one polled.
     */
    private LinkedList<String> mPlayList = new LinkedList<>();
    /**
     * Player given the most recent utterance; tryDoPlay checks it so a second utterance never
     * starts over one still playing.
     */
    private BaseTTSPlayer lastPlayer;
    private EmbedPlayer embedPlayer;
    private FusettsPlayer fusettsPlayer;
    /**
     * Shared by both players. Success moves on to the next text. A failure on the embedded player
     * drops the text; a failure on any other player requeues it with the embedded engine forced.
     */
    private PlayerPlayCallback playerPlayCallback = new PlayerPlayCallback() {
        @Override
        public void onFailed(String text, int code, String msg) {
            if (lastPlayer instanceof EmbedPlayer) {
                tryDoPlay(false);
                return;
            }
            // 非EmbedPlayer播放失败时则退化到原声，切换EmbedPlayer引擎重新播放该文本
            mPlayList.offerFirst(text);
            tryDoPlay(true);
        }

        @Override
        public void onSuccess() {
            tryDoPlay(false);
        }
    };

    /**
     * isForceEmbed overrides the remote switch for this one text. Example: queue [a] with the
     * fused player not yet created, so a is pushed back, the player is built and initialized, and
     * its init callback comes back here and polls a again.
     */
    private void tryDoPlay(boolean isForceEmbed) {
        if (lastPlayer != null && lastPlayer.isPlaying()) {
            // 正在播放时不能新建player
            return;
        }
        String text = mPlayList.poll();
        if (TextUtils.isEmpty(text)) {
            log("doPlay ... do noting! Cause: text is empty!");
            return;
        }
        if (isForceEmbed || !TTSUtils.fusettsTTS()) {
            if (embedPlayer == null) {
                // 先将文本重新入队，播放器初始化成功后会调用到tryDoPlay，从队列中重新获取到该文本进行播报
                mPlayList.offerFirst(text);

                embedPlayer = new EmbedPlayer();

                initPlayerAndDoPlay(embedPlayer);
                return;
            }
            lastPlayer = embedPlayer;
        } else {
            if (fusettsPlayer == null) {
                mPlayList.offerFirst(text);

                fusettsPlayer = new FusettsPlayer();

                initPlayerAndDoPlay(fusettsPlayer);
                return;
            }

            lastPlayer = fusettsPlayer;
        }

        // 初始化完成后，从队列头获取文本进行播放
        lastPlayer.playTTS(text, playerPlayCallback);
    }

    /**
     * Plays at once if already initialized; otherwise plays only from the init success callback.
     * On failure or an exception, a requeued text stays at the head of the queue.
     */
    private void initPlayerAndDoPlay(final BaseTTSPlayer player) {

        if (player.isInitialized()) {
            tryDoPlay(player instanceof EmbedPlayer);
            return;
        }

        final String playerName = player instanceof EmbedPlayer ? EmbedPlayer.TAG : FusettsPlayer.TAG;
        // 首先初始化播放器，播放器初始化成功后开始播放
        try {
            player.init(SaContext.getContext(), SaContext.getUuidAndReportIfEmpty(), new PlayerInitCallBack() {

                @Override
                public void initComplete(boolean success) {
                    log("initPlayerAndDoPlay...initComplete  success=" + success);

                    TTSUtils.reportTTSInit(success, "", playerName);

                    if (success) {
                        // 初始化完毕，调用tryDoPlay方法从队列中获取文本
                        tryDoPlay(player instanceof EmbedPlayer);
                    }
                }
            });
        } catch (Exception e) {
            log("initPlayerAndDoPlay...Exception!!! Cause: " + e.getMessage());

            TTSUtils.reportTTSInit(false, e.getMessage(), playerName);
        }
    }

    private TTSPlayerManager() {

    }

    private static class InnerHolder {
        private static final TTSPlayerManager INSTANCE = new TTSPlayerManager();
    }

    public static TTSPlayerManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    public void initTTS(Context context, String uuid) {
        log("initTTS...");

        if (!TTSUtils.enableTTS()) {
            // 根据远程配置决定是否禁用tts
            return;
        }

        if (TTSUtils.isX86()) {
            // x86平台直接返回
            return;
        }

        if (TTSUtils.fusettsTTS()) {
            initPlayerAndDoPlay(fusettsPlayer = new FusettsPlayer());
        } else {
            initPlayerAndDoPlay(embedPlayer = new EmbedPlayer());
        }
    }

    /**
     * Returns 7 when TTS is disabled, 4 for empty text, otherwise 1 once the text is queued; 1
     * does not mean playback succeeded. A frequency of 3 queues three copies in a row; a null
     * audioExtInfo or a frequency of 1 or less queues one copy.
     */
    public int playTTS(String text, AudioExtInfo audioExtInfo) {
        if (!TTSUtils.enableTTS()) {
            log("playTTS(text =" + text + ")... do noting! Cause： tts is disabled");
            return 7;
        }
        if (TextUtils.isEmpty(text)) {
            log("playTTS(text =" + text + ")... do noting! Cause： text is empty!");
            return 4;
        }
        log("playTTS(text =" + text + ")...");

        if (audioExtInfo != null && audioExtInfo.getFrequency() > 1) {
            for (int i=0; i<audioExtInfo.getFrequency(); i++){
                mPlayList.add(text);
            }
        } else {
            mPlayList.add(text);
        }
        tryDoPlay(false);

        return 1;
    }

    public String getTtsClientId() {
        String ttsId = "YOUR_TTS_CLIENT_ID";
        return ttsId;
    }

    public String getTtsClientSecret() {
        String ttsSecret = "YOUR_TTS_CLIENT_SECRET";
        return ttsSecret;
    }

    void log(String msg) {
        SaLogger.debug(getClass().getName(), msg);
    }

}
