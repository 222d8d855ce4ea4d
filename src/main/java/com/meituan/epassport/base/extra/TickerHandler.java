/*
 * Counts down by posting delayed messages to itself. start resets the count, reports onStart and
 * schedules the first tick. Each handled tick decrements the count and then either reports onTick
 * and reschedules, or reports onComplete. Callbacks run on the looper of the thread that created
 * the handler.
 */
package com.meituan.epassport.base.extra;

import android.os.Handler;
import android.os.Message;

/**
 * 倒计时控制器
 */
public class TickerHandler extends Handler {
    /**
     * Message code that marks ticks; handleMessage ignores messages with any other code.
     */
    private static final int MSG_TICK = 12306;

    public interface TickerHandlerListener {
        void onTick(long remainingSeconds);

        void onStart(long totalSeconds);

        void onComplete();
    }

    private TickerHandlerListener listener;
    private boolean finished = true;// default value
    /**
     * Delay in milliseconds between ticks, as passed to sendEmptyMessageDelayed.
     */
    private final long interval; // 倒计时间隔
    private long totalSeconds; // 总时间
    private long remainingSeconds; // 剩余时间

    /**
     * @param listener      回调
     * @param interval      倒计时间隔
     * @param totalSeconds  总时间
     */
    public TickerHandler(TickerHandlerListener listener, long interval, long totalSeconds) {
        this.listener = listener;
        this.interval = interval;
        this.totalSeconds = totalSeconds;
        this.remainingSeconds = this.totalSeconds;
    }

    /**
     * @param listener      回调
     */
    public TickerHandler(TickerHandlerListener listener) {
        this(listener, 1000, 60);
    }

    public boolean isFinished() { return finished; }

    public void scheduleTick() {
        sendEmptyMessageDelayed(MSG_TICK, interval);
    }

    public void start() {
        finished = false;
        remainingSeconds = totalSeconds;
        listener.onStart(remainingSeconds);
        scheduleTick();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            // With the defaults of 60 ticks and 1000 ms, onStart(60) is followed by onTick(59)
            // down to onTick(1), then onComplete about 60 seconds after start. onTick is never
            // called with 0, and a total of 0 or less completes on the first tick.
            --remainingSeconds;
            if (remainingSeconds <= 0) {
                finished = true;
                listener.onComplete();
            } else {
                listener.onTick(remainingSeconds);
                scheduleTick();
            }
        }
    }
}
