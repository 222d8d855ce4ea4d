/*
 * A polling task that, on each execute, publishes the value of SntpClock.currentTimeMillis() to a
 * subject, with a 30000 ms interval passed to the base task.
 */
package com.sankuai.saas.common.util.polling;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.polling.BasePollingTask;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 时间刷新任务
 */
public class RefreshTimePollTask extends BasePollingTask {
    /**
     * 每30秒刷新一次
     */
    private static final long INTERVAL_MILLIS = 30000L;

    /**
     * A PublishSubject replays nothing, so a new subscriber gets its first value only at the next
     * execute.
     */
    private PublishSubject<Long> timeSubject = PublishSubject.create();

    public RefreshTimePollTask() {
        super("RefreshTimePollTask", INTERVAL_MILLIS, true);
    }

    public Observable<Long> getTimeSubject() {
        return timeSubject;
    }

    @Override
    public void execute() {
        timeSubject.onNext(SntpClock.currentTimeMillis());
    }
}
