/*
 * Plays local audio files through one shared MediaPlayer and lets callers pause or stop it.
 * playVoice resolves the path, resumes if the same file is already loaded, and otherwise tears
 * down the old player and prepares a new one. Every stop route goes through stopPlayer: stopVoice,
 * playback completion, a caught exception and the delayed runnable. stopPlayer releases the player
 * and clears player and currentPath together.
 */
package com.meituan.msi.api.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.file.StorageUtil;

import java.io.File;

public class VoiceApi implements IMsiApi {
    MediaPlayer player;
    String currentPath;
    /**
     * Bound to the main looper, so the auto-stop timer fires on the main thread whatever thread
     * called playVoice.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopPlayer();
        }
    };

    public synchronized void playVoice(PlayVoiceParam playVoiceParam, MsiContext context) {
        String path = playVoiceParam.path;
        // The raw path is resolved before any check. An empty result is rejected with code 400,
        // and the error text keeps the original unresolved path.
        path = StorageUtil.resolvePath(path, context.apiRequest);
        if (TextUtils.isEmpty(path)) {
            context.onError(400, "invalid path" + playVoiceParam.path);
            return;
        }
        File f = new File(path);
        if (!f.exists()) {
            context.onError(400, "file not exists" + playVoiceParam.path);
            return;
        }
        try {
            if (player != null) {
                //same file, continue
                if (path.equals(currentPath)) {
                    player.start();
                    context.onSuccess("");
                    return;
                } else {
                    stopPlayer();
                }
            }
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayer();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    ApiLog.log("playVoice fail " + i1);
                    // Returning false makes MediaPlayer go on to call the completion listener,
                    // which releases the player through stopPlayer.
                    return false;
                }
            });
            player.prepare();
            currentPath = path;
            player.start();
            context.onSuccess("");
            // The timer is posted only after a successful start. With the default duration of 60
            // it waits 60 * 1000 = 60000 ms before stopRunnable ends playback.
            handler.postDelayed(stopRunnable, playVoiceParam.duration * 1000);
        } catch (Exception e) {
            // Releases a half-built player, for example when setDataSource or prepare throws, so
            // the next call starts from a fresh MediaPlayer.
            stopPlayer();
            context.onError("playVoice " + e.getMessage());
        }

    }

    public synchronized void pauseVoice(MsiContext context) {
        if (player != null) {
            player.pause();
        }
        context.onSuccess("");
    }

    public synchronized void stopVoice(MsiContext context) {
        stopPlayer();
        context.onSuccess("");
    }

    private synchronized void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                ApiLog.log("stopVoice fail " + e.getMessage());
            }
            player.release();
        }
        handler.removeCallbacks(stopRunnable);
        player = null;
        currentPath = null;
    }
}
