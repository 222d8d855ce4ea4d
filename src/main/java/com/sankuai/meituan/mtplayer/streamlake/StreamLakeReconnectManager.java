/*
 * Schedules retries after playback errors and counts them. reconnectIfNeeded either gives up,
 * reporting through the callback and resetting, or posts one delayed onReconnect on the main
 * looper. A repeated error replaces the pending retry instead of adding another. onPlaySucceed
 * reports success if a retry happened and clears the count. The callback also receives log text.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.os.Handler;
import android.os.Looper;

class StreamLakeReconnectManager {

    private static final long RECONNECT_DELAY_MS = 3000L;
    private int errorWhat;
    private int errorExtra;
    private String source;
    private int maxReconnectTimes = 3;
    private int reconnectTimes = 0;
    private final IReconnectCallback callback;
    private Handler handler;
    /**
     * The runnable reads errorWhat, errorExtra and source when it runs, so it passes the values
     * from the most recent reconnectIfNeeded call.
     */
    private Runnable reconnectRunnable;

    StreamLakeReconnectManager(IReconnectCallback callback) {
        // Retries are posted to the main looper, so onReconnect always runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        reconnectRunnable = new Runnable() {
            public void run() {
                if (StreamLakeReconnectManager.this.callback != null) {
                    StreamLakeReconnectManager.this.callback.onReconnect(StreamLakeReconnectManager.this.errorWhat, StreamLakeReconnectManager.this.errorExtra, StreamLakeReconnectManager.this.source);
                }
            }
        };
        this.callback = callback;
    }

    private void log(String log) {
        if (callback != null) {
            callback.onLog(log);
        }
    }

    /**
     * The success callback fires only when at least one retry was scheduled since the last reset.
     */
    void onPlaySucceed() {
        log("ReconnectManager onPlaySucceed mReconnectTimes: " + reconnectTimes);
        if (reconnectTimes > 0 && callback != null) {
            callback.onReconnectSucceeded();
        }

        reset();
    }

    /**
     * 判断是否要重连
     * @return true 已安排重连, false 不再重连
     */
    boolean reconnectIfNeeded(int errorWhat, int errorExtra, String source) {
        log("ReconnectManager reconnectIfNeed mReconnectTimes: " + reconnectTimes);
        this.errorWhat = errorWhat;
        this.errorExtra = errorExtra;
        this.source = source;
        if (this.reconnectTimes >= this.maxReconnectTimes || isNonRecoverableError(errorWhat, errorExtra)) {
            if (callback != null) {
                callback.onReconnectGiveUp();
            }

            reset();
            return false;
        } else {
            if (this.reconnectTimes < this.maxReconnectTimes) {
                long reconnectDelay = getReconnectDelay();
                this.reconnectTimes++;
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, reconnectDelay);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * source is kept, but the pending retry is cancelled and the count restarts at 0.
     */
    void reset() {
        log("ReconnectManager reset");
        reconnectTimes = 0;
        errorWhat = 0;
        errorExtra = 0;
        handler.removeCallbacks(reconnectRunnable);
    }

    private long getReconnectDelay() {
        return 3000L;
    }

    /**
     * Gives up when what is -22403, or when what is -5011 or -5012 and extra is -22403. Any other
     * pair is retried.
     */
    private boolean isNonRecoverableError(int errorWhat, int errorExtra) {
        if (-22403 == errorWhat) {
            return true;
        } else if (-5011 == errorWhat || -5012 == errorWhat) {
            if (-22403 == errorExtra) {
                return true;
            }
        }

        return false;
    }

    public int getReconnectTimes() {
        return this.reconnectTimes;
    }

    /**
     * A value of 0 makes the very first error give up.
     */
    void setMaxReconnectTimes(int maxReconnectTimes) {
        this.maxReconnectTimes = maxReconnectTimes;
    }

    public interface IReconnectCallback {
        void onReconnect(int what, int extra, String source);

        void onLog(String message);

        void onReconnectSucceeded();

        void onReconnectGiveUp();
    }
}
