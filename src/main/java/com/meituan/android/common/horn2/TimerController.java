/*
 * Schedules the manager's timed work: two one-shot callbacks a few seconds after start, then a
 * poll every minute. Each task fires on a single-thread scheduler but runs on a separate
 * single-thread executor, so listener callbacks run one at a time and a slow callback does not
 * hold up the scheduler. Every callback is wrapped so that a throwable is reported instead of
 * being thrown further.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class TimerController {
    private final HornInnerReporter reporter = new HornInnerReporter("timer", 3);
    private final ScheduledExecutorService scheduler;
    private final ExecutorService executor;
    @NonNull
    private final TimerListener listener;

    interface TimerListener {
        void onReady();

        void onMinuteTick();

        void onDelayedStart();

        void onInitialDelay();
    }

    public TimerController(@NonNull TimerListener listener) {
        this.listener = listener;
        scheduler = Jarvis.newSingleThreadScheduledExecutor("horn-schedule");
        executor = Jarvis.newSingleThreadExecutor("horn-service");
    }

    /**
     * The enabled flag and the process are checked only once, when this is called. The poll first
     * fires one minute later and then every minute.
     */
    private void scheduleMinutePoll() {
        // stopped by disableTimer()
        if (!InnerHorn.enabled) {
            return;
        }

        // only the main process polls
        if (!ProcessUtils.isMainProcess(InnerHorn.appContext)) {
            return;
        }

        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onMinuteTick();
                        } catch (Throwable throwable) {
                            reporter.report(throwable);
                        }
                    }
                });
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    public void scheduleTasks() {
        // Both delays shrink as the device level rises. For example, level 2 gives 4 seconds
        // before onInitialDelay and 8 seconds before onDelayedStart, so the delayed start always
        // comes 4 seconds after the initial delay. A zero or negative delay runs the task at once.
        final int initialTime = 6 - InnerHorn.getConfiguration().getDeviceLevel();
        final int startTime = 10 - InnerHorn.getConfiguration().getDeviceLevel();

        // 初始延迟
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onInitialDelay();
                        } catch (Throwable throwable) {
                            reporter.report(throwable);
                        }
                    }
                });
            }
        }, initialTime, TimeUnit.SECONDS);

        // 延迟启动，之后开始每分钟轮询
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onDelayedStart();
                        } catch (Throwable throwable) {
                            reporter.report(throwable);
                        } finally {
                            // Runs in a finally block, so the minute poll is still scheduled when
                            // onDelayedStart throws.
                            scheduleMinutePoll();
                        }
                    }
                });
            }
        }, startTime, TimeUnit.SECONDS);
    }
}
