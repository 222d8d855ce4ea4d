/*
 * Subscriber base that makes subclasses handle items and errors, and ignores completion.
 */
package com.meituan.epassport.base.rx;

import rx.Subscriber;

public abstract class AbstractSubscriber<T> extends Subscriber<T> {

    @Override
    public abstract void onNext(T t);

    @Override
    public abstract void onError(Throwable e);

    @Override
    public void onCompleted() {

    }
}
