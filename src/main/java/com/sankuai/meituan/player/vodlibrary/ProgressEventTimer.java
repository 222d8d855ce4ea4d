/*
 * Polls a player on a background scheduled executor and delivers its duration and position as
 * event 2005 to a listener on the handler's thread. start creates the single-thread executor and
 * its task once, and stop shuts both down so that a later start builds fresh ones. The interval is
 * read only when start schedules the task, so setIntervalMs affects the next start and not a timer
 * already running.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.os.Bundle;
import android.os.Handler;

import com.sankuai.android.jarvis.Jarvis;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ProgressEventTimer {

    private IMTVodPlayer player;
    private IMTVodPlayListener listener;
    private TimerTask timerTask;
    private ScheduledExecutorService executor;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this timer, so
     * events are delivered on that thread, which therefore needs a looper.
     */
    private Handler handler = new Handler();
    private int intervalMs = 1000;

    public ProgressEventTimer(IMTVodPlayer player) {
        this.player = player;
    }

    public void start() {
        // A second start while running is ignored, because the executor stays non-null until stop.
        if (executor == null) {
            timerTask = new PlayerTimer();
            executor = Jarvis.newScheduledThreadPool("mtplayer-vod-progress-timer", 1);
            // The initial delay is 0, so the first event fires at once.
            executor.scheduleAtFixedRate(timerTask, 0, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        if (executor != null) {
            // shutdownNow interrupts a tick in progress, but events already posted to the handler
            // can still arrive after stop.
            executor.shutdownNow();
            executor = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void setListener(IMTVodPlayListener listener) {
        this.listener = listener;
    }

    public void setIntervalMs(int intervalMs) {
        // Non-positive intervals fall back to the default
        if(intervalMs <= 0) {
            intervalMs = 1000;
        }
        this.intervalMs = intervalMs;
    }

    private class PlayerTimer extends TimerTask {

        @Override
        public void run() {
            final IMTVodPlayer player = ProgressEventTimer.this.player;
            if (player == null) return;
            // While loading, no event is produced, so listeners see a gap rather than a stale
            // position.
            if (player.isLoading()) return;
            final Bundle bundle = new Bundle();
            int duration = player.getDuration();
            int progressMs = player.getCurrentPosition();
            bundle.putInt("EVT_PLAY_DURATION_MS", duration);
            bundle.putInt("EVT_PLAY_PROGRESS_MS", progressMs);
            // The playable duration is reported equal to the full duration.
            bundle.putInt("EVT_PLAYABLE_DURATION_MS", duration);

            // Integer division truncates, so 61500 ms gives 61.
            bundle.putInt("EVT_PLAY_DURATION", duration / 1000);
            bundle.putInt("EVT_PLAY_PROGRESS", progressMs / 1000);
            bundle.putInt("EVT_PLAYABLE_DURATION", duration / 1000);
            bundle.putString("EVT_GET_MSG", "");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read at delivery time, so setListener(null) also suppresses
                    // events already posted.
                    IMTVodPlayListener current = listener;
                    if (current != null) current.onPlayerEvent(player, 2005, bundle);
                }
            });
        }
    }
}
