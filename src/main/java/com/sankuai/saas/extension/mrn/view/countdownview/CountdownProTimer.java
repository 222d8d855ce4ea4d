/*
 * Periodic clock that compares the wall clock with a target timestamp and reports ticks, a finish
 * or an error to a CountdownListener. start stores the listener, target, forward limit and mode,
 * then schedules this Runnable on a shared executor, and run picks a tick method by mode on every
 * firing. Finishing calls stop, which cancels the scheduled future, so isRunning turns false.
 * start and run are both synchronized on the instance, so a tick never sees a half-assigned
 * configuration.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

import android.util.Log;

import com.sankuai.peripheral.annotation.NotNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CountdownProTimer implements Runnable {

    /**
     * One daemon thread serves every timer instance, so ticks from all views run one after another
     * on it.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("CountdownPro"));

    private ScheduledFuture<?> future;

    private CountdownListener listener;

    private long targetTime;

    private long maxForwardTime;

    private CountDownMode mode;

    private void notifyFinish(final long endTimeMills) {
        listener.onFinish(endTimeMills);
        stop();
    }

    /**
     * Reports now - targetTime from the first firing, negative before the target and positive
     * after it. maxForwardTime is compared with the wall-clock now, so it acts as an end
     * timestamp; a negative value disables the finish.
     */
    private void tickBackForward(final long now) {
        // 正向计时最大时长
       final long maxDuration = this.maxForwardTime;

        // 检查是否超过最大时长
        if (maxDuration >= 0 && now > maxDuration) {
            notifyFinish(maxDuration - targetTime);
            return;
        }

        listener.onTick(now - targetTime);
    }

    /**
     * Before the target, ticks carry a negative value, e.g. 10,000 ms ahead gives -10000; at or
     * after it, finishes with 0.
     */
    private void tickBack(final long now) {
        if (now < targetTime) {
            listener.onTick(now - targetTime);
            return;
        }
        notifyFinish(0);
    }

    /**
     * Silent until the target is reached, then reports elapsed ms; a maxForwardTime of zero or
     * less disables the finish, unlike tickBackForward which accepts zero.
     */
    private void tickForward(final long now) {
        if (now < targetTime) {
            return;
        }

        // 检查是否超出最大时长
        final long duration = this.maxForwardTime;
        if (duration > 0 && now > duration) {
            notifyFinish(duration - targetTime);
            return;
        }

        listener.onTick(now - targetTime);
    }

    /**
     * 停止计时器
     */
    public void stop() {
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * 启动计时器
     *  @param countdownListener 监听器，接收来自计时器的状态信息
     * @param targetTime 目标时间戳，单位毫秒
     * @param maxForwardTime 最大正计时时长，单位毫秒
     */
    public synchronized void start(@NotNull final CountdownListener countdownListener, final long targetTime, final long maxForwardTime, final long duration, final CountDownMode countDownMode) {
        stop();
        assign(countdownListener, targetTime, maxForwardTime, countDownMode);

        // Initial delay 0 fires the first tick at once; duration must be positive, since
        // scheduleWithFixedDelay rejects a non-positive delay.
        future = EXECUTOR.scheduleWithFixedDelay(this, 0, duration, TimeUnit.MILLISECONDS);
    }

    private void assign(final CountdownListener listener, final long targetTime, final long maxForwardTime, final CountDownMode mode) {
        this.listener = listener;
        this.targetTime = targetTime;
        this.maxForwardTime = maxForwardTime;
        this.mode = mode;
    }

    @Override
    public synchronized void run() {
        final long now = System.currentTimeMillis();

        try {
            switch (mode) {
                case FORWARD: {
                    tickForward(now);
                    break;
                }
                case BACK_FORWARD: {
                    tickBackForward(now);
                    break;
                }
                default: {
                    tickBack(now);
                    break;
                }
            }
        } catch (Exception e) {
            // Errors, including a null mode making the switch throw, are reported but do not
            // cancel the schedule, so later firings try again.
            listener.onError(CountDownErrorCode.CODE_EXCEPTION);
            Log.e(CountdownView.class.getSimpleName(), "Countdown Error!", e);
        }
    }

    /**
     * 计时器是否正在运行
     * @return true 是 false 否
     */
    public boolean isRunning() {
        return future != null && !future.isCancelled();
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String threadName;

        public NamedThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, threadName);
            if (!thread.isDaemon()) {
                thread.setDaemon(true);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
