/*
 * Tracks the playing voice message by its uuid alone. A tap either stops the one marked as playing
 * or marks the tapped one and starts it. The player's completion or error clears the mark only
 * while it still names that message.
 */
package com.sankuai.xm.imui.session.presenter;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * Plays the chat's voice messages, one at a time: a tap on the one playing stops it, a tap on
 * another plays that one instead.
 */
public class AudioMsgViewPresenter {
    /**
     * Uuid of the message marked as playing; null when none is.
     */
    private String playingUuid;

    public boolean isPlaying(UIMessage<AudioMessage> message) {
        return message != null && TextUtils.equals(playingUuid, message.getUuid());
    }

    public void onClick(UIMessage<AudioMessage> message) {
        if (isPlaying(message)) {
            stop();
            return;
        }
        String uuid = message.getUuid();
        // Marked before playback starts, so isPlaying is already true for this row while the
        // player prepares.
        playingUuid = uuid;
        IMClient.getInstance().playVoice(uuid, message.getMessage().getPath(), new IAudioPlayListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                finished(uuid);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finished(uuid);
                return true;
            }
        });
    }

    public void stop() {
        playingUuid = null;
        IMClient.getInstance().stopPlayVoice();
    }

    private void finished(String uuid) {
        // A late callback from an earlier message must not clear the mark of the one tapped after
        // it.
        if (TextUtils.equals(playingUuid, uuid)) {
            playingUuid = null;
        }
    }
}
