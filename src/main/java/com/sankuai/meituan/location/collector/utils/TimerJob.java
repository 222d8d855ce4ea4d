/*
 * Repeats a task on a Handler's looper thread at a fixed interval, and can stop after a set number
 * of runs. Each tick runs the task and then onTick posts the next tick, so the interval runs from
 * the end of one run to the start of the next. A stop, or the count limit, ends the chain by
 * removing or not posting the next tick.
 */
package com.sankuai.meituan.location.collector.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.android.common.locate.util.LogUtils;

public class TimerJob {
    private static final int MSG_TICK = 1;
    private Handler handler;
    private long interval;
    private Runnable task;
    private Runnable stopTask;
    private boolean countLimited = false;
    private long maxCount = 0;
    private long executedCount = 0;
    private boolean running = false;


    public TimerJob(Looper looper) {
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TICK) {
                    try {
                        // A null task, or one that throws, is caught and logged, and the schedule
                        // continues.
                        task.run();
                    } catch (Throwable throwable) {
                        LogUtils.d(throwable.getMessage());
                    }

                    onTick();
                }
            }
        };
    }

    public TimerJob() {
        // Uses the calling thread's looper, so this constructor needs a thread on which a Looper
        // has been prepared.
        this(Looper.myLooper());
    }

    public TimerJob setStopTask(Runnable r) {
        this.stopTask = r;
        return this;
    }

    public TimerJob setTask(Runnable r) {
        this.task = r;
        return this;
    }

    public TimerJob setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TimerJob setMaxCount(long maxCount) {
        this.maxCount = maxCount;
        this.countLimited = true;
        // The count restarts only here, not on start, so a restarted job keeps counting from where
        // it stopped.
        this.executedCount = 0;
        return this;
    }

    public void stop() {
        running = false;
        handler.removeMessages(MSG_TICK);
        if (stopTask != null) {
            stopTask.run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;

        startDelayed(interval);
    }

    public void startDelayed(long delayTime) {
        running = true;

        // Any pending tick is removed first, so repeated starts do not queue extra ticks.
        if (handler.hasMessages(MSG_TICK)) {
            handler.removeMessages(MSG_TICK);
        }
        handler.sendEmptyMessageDelayed(MSG_TICK, delayTime);
    }

    public void startNow() {
        running = true;

        if (handler.hasMessages(MSG_TICK)) {
            handler.removeMessages(MSG_TICK);
        }
        handler.sendEmptyMessageDelayed(MSG_TICK, 0);
    }

    // Stops once the execution limit is reached, otherwise schedules the next tick.
    private void onTick() {
        if (countLimited) {
            executedCount++;

            // The count includes the run just finished. maxCount 3 gives exactly three runs, and
            // maxCount 0 still runs once.
            if (executedCount >= maxCount) {
                stop();
                return;
            }
        }

        if (running) {
            handler.sendEmptyMessageDelayed(MSG_TICK, interval);
        }
    }
}
