/*
 * Wraps a subscriber in SafeSubscriber but delivers items itself, dropping any item that arrives
 * after onCompleted.
 */
package com.meituan.epassport.base.rx;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.utils.LogUtils;

import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.observers.SafeSubscriber;

/**
 * SafeSubscriber that logs errors thrown from onNext and rethrows them in debug builds.
 */
public class SelfSafeSubscriber<T> extends SafeSubscriber<T> {

    /**
     * Set only after super.onCompleted returns; onNext checks it to drop late items.
     */
    private boolean completed;
    private final Subscriber<? super T> downstream;

    public SelfSafeSubscriber(Subscriber<? super T> actual) {
        super(actual);
        this.downstream = actual;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        completed = true;
    }

    @Override
    public void onNext(T t) {
        try {
            if (!completed) {
                downstream.onNext(t);
            }
        } catch (Throwable t2) {
            LogUtils.logThrowable("SelfSafeSubscriber", t2);
            if (EPassportSdkManager.isDebug()) {
                t2.printStackTrace();
                throw t2;
            }
            // Outside debug builds, a non-fatal error is routed to this subscriber's onError,
            // which ends the stream, while fatal errors are still thrown.
            Exceptions.throwOrReport(t2, this);
        }
    }

}
