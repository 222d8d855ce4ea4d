/*
 * Keeps a folded info TextView updated with playback progress. The constructor registers a
 * progress listener on the ReplayPlayback singleton, and each callback builds a status string and
 * posts it to the view's UI thread. destroy must be called to remove the listener; until then the
 * singleton keeps this presenter and its view reachable.
 */
package com.meituan.sankuai.navisdk_playback.ui;

import android.widget.TextView;

import com.meituan.sankuai.navisdk.playback.utils.TimeUtil;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_playback.data.PlayBackIntent;
import com.sankuai.andytools.LogUtils;

public class FloatFoldedPlaybackPresenter {
    private static final String TAG = FloatFoldedPlaybackPresenter.class.getSimpleName();

    private TextView textView;

    /**
     * Volatile because the callback writes it and the posted runnable reads it later on the UI
     * thread. A newer callback may overwrite it before the post runs, so the latest text is the
     * one shown.
     */
    private volatile String statusText;

    private ReplayPlayback.IPlaybackProgress progressListener = new ReplayPlayback.IPlaybackProgress() {
        @Override
        public void onProgress(Long eventIndex, Long eventCount, PlayBackIntent intent) {
            // The event total is shown as eventCount - 1, so 100 events display with 99 as the
            // total.
            statusText = formatStatus(eventIndex, eventCount - 1, intent.pointIndex, ReplayPlayback.getInstance().getLocationCount(), ReplayPlayback.playDuration, intent.time);
            if (textView != null) {
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because the post runs later.
                        if (textView != null) {
                            textView.setText(statusText);
                        }
                    }
                });
            }
        }
    };

    public FloatFoldedPlaybackPresenter(TextView textView) {
        this.textView = textView;

        //监听播放进度回调
        ReplayPlayback.getInstance().addProgressListener(progressListener);
    }

    public static String formatStatus(long eventIndex, long eventCount, long pointIndex, long eventPointCount, String duration, long playbackTime) {
        String status = "定位:" + pointIndex + "/" + eventPointCount + "\n事件:" + eventIndex + "/" + eventCount
                + "\n时间:" + TimeUtil.formatTimeOfDay(playbackTime) + "\n总时:" + duration;
        return status;
    }

    /**
     * Single-line variant with the fields in a different order: duration first, then events,
     * locations and time.
     */
    public static String formatSummary(long eventIndex, long eventCount, long pointIndex, long eventPointCount, String duration, long playbackTime) {
        String status = "总时:" + duration + " 事件:" + eventIndex + "/" + eventCount + " 定位:" + pointIndex + "/" + eventPointCount
                + " 时间:" + TimeUtil.formatTimeOfDay(playbackTime);
        return status;
    }

    /**
     * Has no body, so pausePresenters changes nothing on this presenter.
     */
    public void resume() {
    }

    public void destroy() {
        LogUtils.logInfo(TAG, "onDestroy() called");
        ReplayPlayback.getInstance().removeProgressListener(progressListener);
    }
}
