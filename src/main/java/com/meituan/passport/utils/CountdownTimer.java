/*
 * Drives a once-per-interval countdown for a UI callback, keeping each key's start time in a
 * static map so that a timer rebuilt for the same key resumes where the earlier one left off.
 * startCountdown computes the remaining count from that map, clears pending ticks and posts the
 * first tick. handleMessage then reports each count and reposts itself until the count drops below
 * zero, and then calls onFinish. Ticks run through a HandlerWraper, and the callback is held
 * weakly, so the chain ends once the callback is collected.
 */
package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CountdownTimer implements Handler.Callback {
    private WeakReference<Callback> callbackRef;
    private String key;
    private int totalSeconds = 60;
    private int intervalMillis = 1000;
    private int remainingCount = 0;
    private Handler handler;
    private TimerInfo currentInfo;

    /**
     * Seconds left for a stored start time: with 60 total and a start 25 s ago, the result is 60 -
     * 25 = 35. A key that differs from this timer's key, no start time, or an expired run (70 s
     * ago gives -10) all yield totalSeconds.
     */
    private int calcRemaining(TimerInfo info) {
        if (!TextUtils.equals(key, info.key)) {
            info.startTime = -1;
            info.key = key;
        }
        if (info.startTime < 0) {
            return totalSeconds;
        }
        long now = System.currentTimeMillis();
        long duration = now - info.startTime;
        int seconds = totalSeconds - (int) (duration / 1000);
        return seconds > 0 ? seconds : totalSeconds;
    }

    public CountdownTimer(String key, Callback callback) {
        callbackRef = new WeakReference<>(callback);
        this.key = key;
        handler = HandlerWraper.wrap(this);
    }

    private static class TimerInfo {
        private long startTime;
        private boolean stopped;
        private String key;
    }

    private static Map<String, TimerInfo> timerInfos;
    private static final int MSG_TICK = 8;

    private static TimerInfo getTimerInfo(String key) {
        if (timerInfos == null) {
            timerInfos = new HashMap<>();
        }
        TimerInfo info = timerInfos.get(key);
        if (info == null) {
            info = new TimerInfo();
            info.key = "";
            info.stopped = true;
            info.startTime = -1;
        }
        timerInfos.put(key, info);
        return info;
    }

    public void stop(String key) {
        currentInfo = getTimerInfo(key);
        currentInfo.stopped = true;
    }

    public boolean isStopped(String key) {
        currentInfo = getTimerInfo(key);
        return currentInfo.stopped;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        // Counts run from totalSeconds down to 0 inclusive, so 60 gives 61 onTick calls before
        // onFinish; a collected callback ends the chain without reposting.
        if (remainingCount >= 0 && null != callback) {
            callback.onTick(remainingCount);
            remainingCount--;
            handler.sendEmptyMessageDelayed(MSG_TICK, intervalMillis);
        } else if (null != callback) {
            callback.onFinish();
        }
        return true;
    }

    public void startCountdown(String key) {
        currentInfo = getTimerInfo(key);
        remainingCount = calcRemaining(currentInfo);
        // A full count means a fresh run, so the start time is recorded here; this also happens
        // when less than a second has elapsed since the last start.
        if (remainingCount == totalSeconds) {
            currentInfo.startTime = System.currentTimeMillis();
            currentInfo.stopped = false;
            currentInfo.key = this.key;
        }
        cancel();
        handler.sendEmptyMessage(MSG_TICK);
    }

    public int getIntervalMillis() {
        return this.intervalMillis;
    }

    public int getTotalSeconds() {
        return this.totalSeconds;
    }

    public void setIntervalMillis(int paramInt) {
        this.intervalMillis = paramInt;
    }

    public void setTotalSeconds(int paramInt) {
        this.totalSeconds = paramInt;
    }

    public void cancel() {
        handler.removeMessages(MSG_TICK);
    }

    public interface Callback {
        void onFinish();

        void onTick(int paramInt);
    }
}
