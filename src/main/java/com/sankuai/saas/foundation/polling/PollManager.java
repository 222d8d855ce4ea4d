/*
 * Drives every registered polling task from one RxJava interval timer. Tasks are keyed by unique
 * name, and the tick period is the greatest common divisor of the current period and each task
 * interval, recomputed on every start. Each tick copies the task list under the manager's lock and
 * hands each WrapPollTask to the io scheduler, where the wrapper decides whether its own interval
 * has passed. Registering a task while polling restarts the timer so the new interval is honoured,
 * and the polling flag makes repeated start or stop calls do nothing.
 */
package com.sankuai.saas.foundation.polling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 全局定时任务管理器
 */
public class PollManager {

    /**
     * 轮询能够接收的最小间隔(默认这个轮询能够接收的最小间隔为1秒)
     */
    private long minInterval = 1000;

    /**
     * 需要轮询的任务Map
     */
    private final Map<String, WrapPollTask> pollTaskMap = new HashMap<>();
    private Subscription subscription;
    private volatile boolean polling;

    /**
     * Folds the period with each task interval by GCD so that every interval is a whole number of
     * ticks. For example, starting at 1000 with intervals 1500 and 3000 gives gcd(1000,1500)=500,
     * then gcd(500,3000)=500. The result stays in minInterval, so the period can only shrink or
     * stay the same across restarts.
     */
    private void computeSuitableInterval() {
        for (WrapPollTask task : pollTaskMap.values()) {
            BigInteger bigInteger1 = BigInteger.valueOf(minInterval);
            BigInteger bigInteger2 = BigInteger.valueOf(task.getInterval());
            if (bigInteger1 != null && bigInteger2 != null) {
                minInterval = bigInteger1.gcd(bigInteger2).intValue();
            }
        }
    }

    /**
     * 开启轮询
     */
    private synchronized void startPollInternal() {
        if (polling) {
            return;
        }
        polling = true;
        computeSuitableInterval();
        // An initial delay of 0 makes the first tick immediate, but the wrappers still hold back
        // non-immediate tasks for a full interval.
        subscription = Observable.interval(0, minInterval, TimeUnit.MILLISECONDS)
                .flatMapIterable(__ -> {
                    synchronized (this) {
                        return new ArrayList<WrapPollTask>(pollTaskMap.values());
                    }
                })
                .flatMap(it -> Completable.fromAction(it::run).subscribeOn(Schedulers.io()).toObservable())
                .subscribe();
    }

    /**
     * 关闭轮询
     */
    private synchronized void stopPollInternal() {
        if (!polling) {
            return;
        }
        polling = false;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * 注册一个轮询对象
     *
     * @param task 要轮询的任务
     */
    public synchronized void registerPollTask(WrapPollTask task) {
        if (pollTaskMap.containsKey(task.getName())) {
            throw new IllegalStateException("u have register the same name PollTask, name = " + task.getName());
        }
        if (task.getInterval() <= 0) {
            throw new IllegalStateException("plz set interval for PollTask");
        }
        pollTaskMap.put(task.getName(), task);
        if (polling) {
            restartPoll();
        }
    }


    /**
     * 重新启动定时任务
     */
    public void restartPoll() {
        stopPollInternal();
        startPollInternal();
    }

    /**
     * 这个方法只允许同包的类去调用
     */
    static PollManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Nullable
    WrapPollTask getPollTask(@NonNull String taskName) {
        return pollTaskMap.get(taskName);
    }

    /**
     * 启动Poll轮询
     */
    public void startPoll() {
        startPollInternal();
    }


    /**
     * 停止Poll轮询
     */
    public void stopPoll() {
        stopPollInternal();
    }


    private static class InnerHolder {
        private static final PollManager INSTANCE = new PollManager();
    }


}
