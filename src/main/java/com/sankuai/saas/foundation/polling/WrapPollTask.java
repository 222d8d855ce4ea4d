/*
 * Adds per-task timing to the shared tick. Every tick calls run, which executes the task only once
 * its own interval has passed since its last execution, measured with SntpClock. Pausing clears
 * the recorded time, so timing starts over after a resume.
 */
package com.sankuai.saas.foundation.polling;

import androidx.annotation.WorkerThread;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.log.SaLogger;

/**
 * 定时任务包装类,负责定时任务的一些扩展处理
 */
public class WrapPollTask implements Runnable {

    private static final String TAG = "PollTask";

    private final BasePollingTask baseTask;

    /**
     * 最后一次执行的时间
     */
    private long lastTime = 0;

    public WrapPollTask(BasePollingTask baseTask) {
        this.baseTask = baseTask;
    }

    /**
     * Exceptions are logged rather than rethrown, so one failing task does not end the shared
     * interval stream for all tasks.
     */
    private void execute() {
        try {
            baseTask.execute();
        } catch (Exception exception) {
            SaLogger.errorWithThrowable(TAG, "PollTask " + getName() + "execute occur exception", exception);
        }
    }

    /**
     * 暂停时重置计时; 非立即执行的任务首次只记录时间; 距上次执行达到间隔后再执行
     */
    @WorkerThread
    @Override
    public final void run() {
        if (isPause()) {
            lastTime = 0;
            return;
        }
        if (lastTime == 0 && !isImmediateExecute()) {
            lastTime = SntpClock.currentTimeMillis();
            return;
        }
        long millisTime = SntpClock.currentTimeMillis();
        // Example with interval 3000 and a tick every 500 ms: a non-immediate task records time t
        // on its first tick and first runs on the tick at t+3000. An immediate task runs on its
        // first tick because lastTime is 0.
        if ((millisTime - lastTime) >= getInterval()) {
            execute();
            lastTime = millisTime;
            SaLogger.info(TAG, "PollTask " + getName() + "execute ends at " + millisTime + ".");
        }
    }

    public final synchronized void setPause(boolean pause) {
        baseTask.setPause(pause);
    }

    public final BasePollingTask getBaseTask() {
        return baseTask;
    }

    public final long getInterval() {
        return baseTask.getInterval();
    }

    public final String getName() {
        return baseTask.getName();
    }

    public final boolean isImmediateExecute() {
        return baseTask.isImmediateExecute();
    }

    public final boolean isPause() {
        return baseTask.isPause();
    }

}
