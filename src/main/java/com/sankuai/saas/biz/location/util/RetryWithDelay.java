package com.sankuai.saas.biz.location.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Used with retryWhen to resubscribe after each error, waiting delayMillis between attempts.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int delayMillis;
    /**
     * This counter is never reset, so a shared instance spends one retry budget across all
     * subscriptions.
     */
    private int retryCount;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.retryCount = 0;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> inputObservable) {
        return inputObservable.flatMap(throwable -> {
            // The pre-increment makes maxRetries the total attempt count. With 3, the source runs
            // at most three times, and with 1 or less it never retries.
            if (++this.retryCount < this.maxRetries) {
                // When this Observable calls onNext, the original
                // Observable will be retried (i.e. re-subscribed).
                return Observable.timer(this.delayMillis, TimeUnit.MILLISECONDS);
            }

            // Max retries hit. Just pass the error along.
            return Observable.error(throwable);
        });
    }
}
