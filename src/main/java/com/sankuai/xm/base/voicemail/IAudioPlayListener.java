package com.sankuai.xm.base.voicemail;

import android.media.MediaPlayer;

/**
 * Hears a voice message's playback: ready, done, or failed (true when the error was handled).
 */
public interface IAudioPlayListener {
    void onPrepared(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);
}
